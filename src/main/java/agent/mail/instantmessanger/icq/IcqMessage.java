/*
 * Holds one chat message: its text, source and message type, timestamp and id, plus display state
 * such as the formatted, highlighted and delivered flags and extra flags. serialize writes a
 * leading 2, and getSize returns the same 2, which IcqConversation.insertMessage checks before it
 * accepts a record.
 */
package agent.mail.instantmessanger.icq;

import agent.mail.instantmessanger.HistoryRecord;
import agent.mail.util.DataBuffer;

import android.text.Spannable;

public class IcqMessage extends HistoryRecord {

	private String text;
    private long messageId;
    private int sourceType;
    private int kind;
    private long timestamp;
    private boolean formatted;
    private boolean highlighted;
    private Spannable spannableText;
    private int extraFlags;
    private boolean delivered;
    
    public IcqMessage(int sourceType, int messageType, String text, long timestamp, long messageId) {
        super();
        this.sourceType = sourceType;
        kind = messageType;
        this.text = text;
        this.timestamp = timestamp;
        this.messageId = messageId;
        // Every message type other than 2 starts formatted, so only type-2 messages can start out
        // eligible for IcqConversation's id index.
        formatted = messageType != 2;
    }

    public final int getSourceType() {
        return sourceType;
    }

    public final String getText() {
        return text;
    }

    @Override
    public final int getType() {
        return kind;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void markFormatted() {
        // Also drops the cached spannable text.
        formatted = true;
        spannableText = null;
    }

    public final boolean isFormatted() {
        return formatted;
    }

    public final long getMessageId() {
        return messageId;
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final Spannable getSpannableText() {
        return spannableText;
    }

    public final boolean isDelivered() {
        return delivered;
    }

    public final int getExtraFlags() {
        return extraFlags;
    }

    @Override
    public final void serialize(DataBuffer databuffer) {
        // The message id and the highlighted flag are not written, so they do not survive this
        // serialization; booleans are written as the ints 0 or 1.
        databuffer.writeInt(2);
        databuffer.writeInt(sourceType);
        databuffer.writeInt(kind);
        databuffer.writeString(text);
        databuffer.writeLong(timestamp);
        databuffer.writeInt(formatted ? 1 : 0);
        databuffer.writeInt(!delivered ? 0 : 1);
        databuffer.writeInt(extraFlags);
    }

    @Override
    public final int getSize() {
        return 2;
    }

    public final void setDelivered(boolean flag) {
        delivered = flag;
    }

    public final void setExtraFlags(int i) {
        extraFlags = i;
    }
}
