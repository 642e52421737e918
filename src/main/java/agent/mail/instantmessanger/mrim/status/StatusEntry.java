/*
 * Mutable holder of a status name, text and code, reusable through setAll and written to a stream
 * as two modified-UTF strings then a four-byte int, in that order.
 */
package agent.mail.instantmessanger.mrim.status;

import java.io.DataOutputStream;
import java.io.IOException;

public class StatusEntry {
	private String name;
	private String text;
	private int code; 
	
	public StatusEntry(String name, String text, int code) {
		this.name = name;
		this.text = text;
		this.code = code;
	}
	
	public final void setAll(String name, String text, int code) {
		this.name = name;
		this.text = text;
		this.code = code;
	}
	
	public final String getText() {
		return text;
	}
	
	public final int getCode() {
		return code;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void write(DataOutputStream out) throws IOException {
		// writeUTF rejects null, so name and text must be set.
		out.writeUTF(name);
		out.writeUTF(text);
		out.writeInt(code);
	}
	
}
