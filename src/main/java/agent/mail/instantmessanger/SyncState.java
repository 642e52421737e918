/*
 * Mutable holder for a sync flag, a timestamp and an offset; the flag starts false and both longs
 * start at 0 until GlobalSettingsLoadTask or SettingsManager sets them.
 */
package agent.mail.instantmessanger;

public class SyncState {

    private boolean enabled = false;
    private long timestamp;
    private long offset;

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean b) {
        this.enabled = b;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long i) {
        this.timestamp = i;
    }

    public final long getOffset() {
        return this.offset;
    }

    public final void setOffset(long i) {
        this.offset = i;
    }

}
