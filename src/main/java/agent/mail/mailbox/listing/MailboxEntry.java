/*
 * Builds one mailbox listing row from a JSON array whose fields sit at fixed positions, unescaping
 * the subject, and writes the row to a binary stream in a fixed field order. Whatever reads that
 * stream must read the fields back in exactly the order and types that writeTo uses.
 */
package agent.mail.mailbox.listing;

import agent.mail.util.MiscUtils;
import agent.mail.util.Unescaper;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;

public class MailboxEntry {

    private long messageId;

    private String subject;

    private int count;

    private int size;

    public int type;

    private boolean flagged;

    private long date;

    private boolean read;

    public MailboxEntry() {
    }

    /**
     * Reads fields by position: id from slot 0, subject from 1 (defaulting to "unknown"), count
     * from 2, size from 3, type from 4, the read flag from 6 and the date from 7.
     */
    public MailboxEntry(JSONArray params) {
	messageId = MiscUtils.getArrayInt(params, 0);
	subject = MiscUtils.getArrayString(params, 1, "unknown");
	// If unescaping throws, the subject keeps its raw, still escaped text.
	if (subject != null) {
	    try {
		subject = Unescaper.unescapeText(subject);
	    } catch (IOException ex) {
		ex.printStackTrace();
	    }
	}
	count = MiscUtils.getArrayInt(params, 2);
	size = MiscUtils.getArrayInt(params, 3);
	type = MiscUtils.getArrayInt(params, 4);
	date = MiscUtils.getArrayInt(params, 7);
	// Only the value 1 marks the entry as read; any other value, such as 0 or 2, leaves it unread.
	read = MiscUtils.getArrayInt(params, 6) == 1 ? true : false;
    }

    public final long getMessageId() {
	return messageId;
    }

    public final String getSubject() {
	return subject;
    }

    public final int getCount() {
	return count;
    }

    public final int getSize() {
	return size;
    }

    public final void setCount(int update) {
	count = update;
    }

    public final void writeTo(DataOutputStream outs) throws IOException {
	outs.writeLong(messageId);
	// writeUTF cannot take null, so a missing subject is written as an empty string.
	outs.writeUTF(subject == null ? "" : subject);
	outs.writeInt(count);
	outs.writeInt(size);
	outs.writeInt(type);
	outs.writeBoolean(flagged);
	outs.writeBoolean(read);
	outs.writeLong(date);
    }

}
