/*
 * Scans a JSON-like string for keys containing form_sign_ or form_token_ and stores each key with
 * its text value in a map, without a full JSON parser. The two accessors read the sent-message
 * sign and token.
 */
package agent.mail.mailbox.tokens;

import android.util.Log;

import java.util.HashMap;

public class JsonTokens {

	private HashMap tokens;
	
	public JsonTokens(){
		tokens = new HashMap();
	}
	
	
	public final String getToken(String name){
		if(tokens!=null)
			return (String) tokens.get(name);
		return null;
	}
	
	public final String getSignSentMsgToken(){
		return getToken("form_sign_sentmsg");
	}
	
	public final String getTokenSentMsg(){
		return getToken("form_token_sentmsg");
	}
	
	
	public final void parseTokens(String json){
		try {
			if (json != null && json.length()>0) {
				StringBuffer sb = new StringBuffer();
				int searchIdx = 0;
				while (true) {
					int startIdx = json.indexOf( "form_", searchIdx );
					if(startIdx<0)
						return;
					// The key ends at the next double quote. If there is none, substring throws
					// and the catch below logs it.
					searchIdx = json.indexOf('\"', startIdx );
					String key = json.substring(startIdx, searchIdx).trim();
					if (!key.contains("form_sign_")
							&& !key.contains("form_token_"))
						continue;
					int endIdx = json.indexOf(':', startIdx);
					if (endIdx > 0) {
						// value runs from the colon up to the next ',' or '}'
						sb.setLength(0);
						for (searchIdx = endIdx; searchIdx < json.length(); ++searchIdx) {
							char c = json.charAt(searchIdx);
							if (c == ',' || c == '}')
								break;
							// Quotes and colons are dropped, so "form_token_x":"abc" stores abc. A
							// value containing a comma is cut there.
							if (c != '\"' && c != ':')
								sb.append(c);
						}
						String val = sb.toString().trim();

						tokens.put(key, val);
					}

				}

			}
		} catch (Throwable e) {
			Log.e("agent.mail.mailbox.tokens.JSONTokens", e.getMessage());
		}
	}
}
