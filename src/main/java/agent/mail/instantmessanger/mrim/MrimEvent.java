/*
 * History record for one MRA message or event. It holds kind, state, title, timestamp and priority
 * plus boolean marks. Methods that change the unread, deleted or flagged marks also drop the
 * cached spannable so the display text gets rebuilt. serialize writes a record that starts with a
 * format marker, and MrimTimedEvent appends to it.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.instantmessanger.HistoryRecord;
import agent.mail.util.DataBuffer;

import android.text.Spannable;

/**
 * This is MRA message implementation.
 */
public class MrimEvent extends HistoryRecord {

	protected int kind;
	protected int state;
	protected int priority;
	protected String title;
	protected boolean unread;
	protected boolean deleted;
	protected boolean flagged;
	protected long timestamp;
	protected boolean urgent;
	protected boolean hidden;
	protected long sequence;
	protected boolean pinned;
	protected String note = "";
	protected boolean readOnly;
	/**
	 * Cached rendered text; null means it must be rebuilt.
	 */
	protected Spannable spannable;

    public MrimEvent(int kind, int state, String title, long timestamp, int priority) {
        super();
        this.kind = kind;
        this.state = state;
        this.title = title;
        this.timestamp = timestamp;
        this.priority = priority;
        // State 2 means already read; any other state starts unread, so state 1 gives unread true.
        this.unread = (state != 2);
    }

    /**
     * Copies only kind, state, title, timestamp, priority and unread. The copy's deleted, flagged,
     * urgent, hidden, pinned, readOnly, sequence and note fields keep their defaults, with note as
     * "".
     */
    public MrimEvent(MrimEvent source) {
        super();
        kind = source.kind;
        state = source.state;
        title = source.title;
        timestamp = source.timestamp;
        priority = source.priority;
        unread = source.unread;
        spannable = null;
    }

    public final int getKind() {
        return kind;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public final int getType() {
        // Reports the state field as the record type.
        return state;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void markUnread() {
        unread = true;
        spannable = null;
    }

    public final boolean isUnread() {
        return unread;
    }

    public final int getPriority() {
        return priority;
    }

    public final void markDeleted() {
        deleted = true;
        spannable = null;
    }

    public final void markFlagged() {
        flagged = true;
        spannable = null;
    }

    public final void clearFlagged() {
        flagged = false;
        spannable = null;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public final boolean isUrgent() {
        return urgent;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public final long getSequence() {
        return sequence;
    }

    @Override
    public void serialize(DataBuffer db) {
        // A leading 1 precedes the fields, and booleans are written as ints 1 or 0. Priority,
        // deleted, flagged and the spannable are not written, and a reader must follow this exact
        // order.
        db.writeInt(1);
        db.writeInt(kind);
        db.writeInt(state);
        db.writeString(title);
        db.writeLong(timestamp);
        db.writeInt(unread ? 1 : 0);
        db.writeInt(urgent ? 1 : 0);
        db.writeInt(hidden ? 1 : 0);
        db.writeLong(sequence);
        db.writeInt(pinned ? 1 : 0);
        db.writeString(note);
        db.writeInt(readOnly ? 1 : 0);
    }

    @Override
    public final int getSize() {
        return 1;
    }

	public final void setPinned(boolean pinned) {
		this.pinned = pinned;		
	}

	public final boolean isPinned() {
		return pinned;
	}

	public final void setNote(String note) {
		this.note = note;		
	}

	public final String getNote() {
		return note;
	}

	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;		
	}

	public final boolean isReadOnly() {
		return readOnly;
	}


}
