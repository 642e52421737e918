/*
 * Rewrites text through a key-to-value lookup table, trying the longest piece of up to three
 * characters first at each position. Characters that match no key are copied unchanged. When the
 * source piece starts with an uppercase letter, caseMap (Cyrillic lowercase to uppercase)
 * capitalizes the first letter of the replacement.
 */
package agent.mail.instantmessanger.activities.contactlist;

import android.text.TextUtils;

import java.util.Hashtable;

public class Transliterator {
	
	final ContactListAdapter owner;

	private String[] keys;
	private String[] values;
	private Hashtable translitMap;
	Hashtable caseMap;
	
	public Transliterator(ContactListAdapter owner) {
		this.owner = owner;
		keys = TextUtils.split("",
							   "");
		values = TextUtils.split("",
							     "");
		translitMap = new Hashtable();
		caseMap = new Hashtable(); // lowercase upcase chars table
		
		// keys[i] is paired with values[i], so values must be at least as long as keys.
		for (int i = keys.length; --i >= 0;)
			translitMap.put(keys[i], values[i]);

		String lower = "абвгдеёжзийклмнопрстуфхцчшщэюя";
		String upper = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЭЮЯ";

		StringBuilder buff = new StringBuilder();
		// Each lowercase letter is paired with the letter at the same index in upper, so the two
		// strings must have equal length.
		for (int i = 0, count = lower.length(); i < count; i++) {
			buff.append(lower.charAt(i));
			String lowerChar = buff.toString();
			buff.setLength(0);
			buff.append(upper.charAt(i));
			String upperChar = buff.toString();
			caseMap.put(lowerChar, upperChar);
			buff.setLength(0);
		}
	}
	
	/**
	 * text must not be null, because length() is called outside the try.
	 */
	public final String transliterate(String text) {

		StringBuilder result = new StringBuilder();
		int int_maxChar = 3;
		int textLen = text.length();
		
		for (
			int i = 0;
			i < textLen;
			i++
		) {
			String out = null;
			
			// The search is greedy: it tries 3, then 2, then 1 characters starting at i, and the
			// first key found wins.
			for (int max = int_maxChar; max >= 1; max--) {
		
	    		try {
	    			int end = i + max;
					// Near the end of the text, substring throws and the next shorter length is
					// tried; at i = textLen - 1 only length 1 can succeed.
					String in = text.substring(i, end);
		    		boolean isUp = Character.isUpperCase(in.charAt(0));
		    		if (
		    			(out = (String) this.translitMap.get(in.toLowerCase())) != null
		    		) {
		    			// Если первая буква большая, тогда сделать большой аут
		    			if (isUp) {
		    				// Only the first character of the replacement is uppercased, and only
		    				// when caseMap holds it; otherwise the mapped value is kept as is.
		    				String v = (String) caseMap.get(out.substring(0, 1));
		    				if (v != null)
		    					out = out.length() == 1 ? v : v + out.substring(1);
		    			}
		    			// Skips the consumed characters, and the loop's i++ adds the last one: a
		    			// 3-character match at i = 0 continues at i = 3.
		    			i += max - 1;
		    			result.append(out);
		    			break;
		    		}
	    		} catch (Throwable t) {
	    			// the piece may run past the end of the text
	    		}
    		}
			// No piece matched at i, so the original character is kept.
			if (out == null)
				result.append(text.charAt(i));
		}
		
		return result.toString();
	}
}
