/*
 * Abstract list node wrapping one contact that tracks a counter, an active flag, a lock and
 * optional status text. Attaching a history record stores the node on the record, bumps the
 * counter under certain conditions, and then notifies the subclass.
 */
package agent.mail.instantmessanger;

public abstract class ContactListNode
{
  private boolean active;
  private String statusText;
  private boolean locked;
  private int count;

  public abstract Account getAccount();

  public abstract String getKey();

  public abstract int getKind();

  public abstract Contact getContact();

  public abstract String getLabel();

  public abstract boolean isOnline();

  public abstract int getPriority();

  public abstract void onGroupAttached(HistoryRecord historyRecord);

  public final void joinGroup(HistoryRecord historyRecord) {
    attachToGroup(historyRecord, true);
  }

  /**
   * The counter rises only when increment is true, the node is inactive and the record's getType
   * is 1. setData runs before onGroupAttached, so the subclass sees the record already linked.
   */
  public final void attachToGroup(HistoryRecord historyRecord, boolean increment) {
    historyRecord.setData(this);
    if (increment && !active && historyRecord.getType() == 1) {
      count++;
    }
    onGroupAttached(historyRecord);
  }

  public final void increment() {
    count++;
  }

  public final boolean matches(Contact contact) {
    return getContact().equals(contact);
  }

  public final boolean isActive() {
    return active;
  }

  /**
   * Activating clears the counter, and while the node is active attachToGroup stops counting.
   */
  public void activate() {
    active = true;
    count = 0;
  }

  public final void deactivate() {
    active = false;
  }

  public final int getCount() {
    return count;
  }

  public final void lock() {
    locked = true;
  }

  /**
   * Locked after lock or whenever status text is set; setting the text back to null unlocks the
   * node unless lock was called.
   */
  public final boolean isLocked() {
    return locked || statusText != null;
  }

  public final void setStatusText(String statusText) {
    this.statusText = statusText;
  }

  public final String getStatusText() {
    return statusText;
  }
}
