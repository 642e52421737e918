/*
 * Map from status code strings to display texts, with a default built from two parallel resource
 * arrays and a stream form of a count followed by code and text pairs.
 */
package agent.mail.instantmessanger.mrim.status;

import agent.mail.AgentRuntime;
import agent.mail.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class StatusTable {
	private HashMap statuses = new HashMap();
	
	public StatusTable() {
	}
	
	public final void putStatus(String code, String text) {
		// A repeated code replaces the earlier text.
		statuses.put(code, text);
	}
	
	public final String getStatus(String code) {
		return (String) statuses.get(code);
	}
	
	public final void write(DataOutputStream out) throws IOException {
		HashMap statuses = this.statuses;
		Set keys = statuses.keySet();
		// Pairs are written in HashMap iteration order, which is unspecified, so a reader must not
		// depend on order.
		out.writeInt(keys.size());
		
		Iterator i = keys.iterator();
		while(i.hasNext()) {
			String code = (String) i.next();
			out.writeUTF(code);
			out.writeUTF((String)this.statuses.get(code));
		}
	}
	
	public static StatusTable createDefault() {
		StatusTable result = new StatusTable();
		
		String [] proto=AgentRuntime.appContext.getResources().getStringArray(R.array.mrim_ext_status_proto);
		String []text=AgentRuntime.appContext.getResources().getStringArray(R.array.mrim_ext_status_default_text);
		
		// Arrays pair by index, so the text array must be at least as long as the code array; a
		// code repeated there keeps its last text.
		for (int i = 0; i < proto.length; i++) {
			result.putStatus(proto[i], text[i]);
		}
		
		return result;
	}
}
