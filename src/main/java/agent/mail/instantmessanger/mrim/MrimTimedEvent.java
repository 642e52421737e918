/*
 * MrimEvent subclass that adds a rank and a phase, with the phase starting at 1. serialize appends
 * both after the base record.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.util.DataBuffer;

/**
 * An event with a rank and a phase.
 */
public class MrimTimedEvent extends MrimEvent {

	private int rank;
	private int phase;

	public MrimTimedEvent(int kind, int state, String title, long timestamp, int rank) {
		// Priority is fixed at -1 for these events.
		super(kind, state, title, timestamp, -1);
		this.rank = rank;
		phase = 1;
		// Whatever the state, the event ends up unflagged, unread and marked deleted, overriding
		// the state-based unread value from MrimEvent.
		clearFlagged();
		markUnread();
		markDeleted();
	}

	public final int getRank() {
		return rank;
	}

	public final void setPhase(int phase) {
		this.phase = phase;
	}

	public final int getPhase() {
		return phase;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public final void serialize(DataBuffer db) {
		super.serialize(db);
		// Phase, then rank, after all the base fields; a reader must consume them in that order.
		db.writeInt(phase);
		db.writeInt(rank);
	}
}
