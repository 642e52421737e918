/*
 * Stores one chat message (a type, a direction code, the text and a millisecond timestamp) and
 * writes or reads it through a DataBuffer. serialize puts the size value first, while read starts
 * at the type, so the caller must already have consumed that leading int.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.instantmessanger.HistoryRecord;
import agent.mail.util.DataBuffer;
import agent.mail.util.Dialogs;

public class JabberMessage extends HistoryRecord {

	int type, code;
	String text;
	long timestamp;
	
	JabberMessage() {
		super();
	}

	public JabberMessage(int code, String text, long timestamp) {
		super();
		// Messages built here always have type 1; the views treat type 2 as a file message.
		this.type = 1;
		this.code = code;
		this.text = text;
		this.timestamp = timestamp;
	}
		
	@Override
	public final int getSize() {
		return 3;
	}
	
	@Override
	public final void serialize(DataBuffer buffer) {
		buffer.writeInt(getSize());
		buffer.writeInt(type);
		buffer.writeInt(code);
		buffer.writeString(text);
		buffer.writeLong(timestamp);
	}
	
	public static JabberMessage read(DataBuffer data) {
		JabberMessage message;
		try {
			message = new JabberMessage();
			message.type = data.readInt();
			message.code = data.readInt();
			message.text = data.readString();
			message.timestamp = data.readLong();
		} catch (Throwable e) {
			Dialogs.release();
			// A truncated or broken record yields null instead of a partly filled message.
			message = null;
		}
		return message;
	}

	@Override
	public final int getType() {
		// Returns the code, not the type field; the views treat code 1 as incoming and group
		// consecutive rows that have the same code.
		return code;
	}
	
}
