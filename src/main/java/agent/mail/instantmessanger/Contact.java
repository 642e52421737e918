/*
 * Base type for a contact-list entry bound to one account. Subclasses supply identity, presence
 * and capabilities, while this class keeps shared view state: the opened and flagged marks, and
 * the avatar bitmap with its fetch timestamps. Identity is the account plus getId, which both
 * equals and the list item key rely on. Avatar check times are persisted through saveProperties
 * and loadProperties, while access times are taken from the IM service on load.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;

import agent.mail.instantmessanger.activities.contactlist.ContactListItem2;

import android.graphics.Bitmap;

import java.util.Properties;

public abstract class Contact extends ContactListItem2 {
  protected Account account;
  protected int position;
  private boolean opened;
  private long openedTime;
  private boolean flagged;
  protected Bitmap avatar = null;
  /**
   * Check and access times are volatile, so a value written on one thread is seen by readers on
   * another without locking. The big flag in the accessors selects the large-avatar pair.
   */
  protected volatile long lastAvatarCheck;
  protected volatile long lastBigAvatarCheck;
  protected volatile long lastAvatarAccess;
  protected volatile long lastBigAvatarAccess;
  public boolean notified;
  public ContactItem menuItem = null;
  public long lastActivity = 0L;
  public boolean ignored = false;
  public boolean highlighted = false;
  public boolean muted = false;
  public boolean typing = false;

  public Contact(Account account, int itemId) {
    super(itemId);
    this.account = account;
  }

  /**
   * Two contacts are equal when both their accounts and their ids are equal. getId on this
   * instance must be non-null for the comparison to run.
   */
  public boolean equals(Object o) {
    return o instanceof Contact
        && ((Contact) o).account.equals(account)
        && ((Contact) o).getId().equals(getId());
  }

  /**
   * The hash is getType alone, so every contact of one type shares a hash and hashed collections
   * tell them apart through equals.
   */
  @Override
  public int hashCode() {
    return getType();
  }

  public final int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  @Override
  public final boolean isContact() {
    return true;
  }

  @Override
  public final String getSortKey() {
    return getSortName();
  }

  @Override
  public final String getItemKey() {
    return getId();
  }

  public abstract String getTitle();

  public abstract String getSortName();

  public final String getAccountName() {
    return account.getLogin();
  }

  public abstract String getId();

  public abstract int getType();

  public abstract boolean isOnlineNow();

  public abstract int getFlags();

  public abstract int getStatus();

  public abstract String getStatusText();

  public abstract Bitmap getIcon();

  public abstract Bitmap getOverlay();

  public abstract boolean hasUnread();

  public abstract boolean supportsVoice();

  /**
   * Only opening stamps the time; closing leaves getOpenedTime at the last moment the contact was
   * opened.
   */
  public void setOpened(boolean opened) {
    this.opened = opened;
    if (opened) {
      openedTime = System.currentTimeMillis();
    }
  }

  public final boolean isOpened() {
    return opened;
  }

  public final long getOpenedTime() {
    return openedTime;
  }

  public abstract boolean isVisibleInList();

  public abstract boolean hasHistory();

  public abstract boolean canCall();

  public abstract boolean isPhone();

  public abstract boolean canMessage();

  public abstract boolean canInvite();

  public final long getLastCheck(boolean big) {
    return big ? lastBigAvatarCheck : lastAvatarCheck;
  }

  public final void setLastCheck(boolean big, long time) {
    if (big) {
      lastBigAvatarCheck = time;
    } else {
      lastAvatarCheck = time;
    }
  }

  public final long getLastAccess(boolean big) {
    return big ? lastBigAvatarAccess : lastAvatarAccess;
  }

  public final void setLastAccess(boolean big, long time) {
    if (big) {
      lastBigAvatarAccess = time;
    } else {
      lastAvatarAccess = time;
    }
  }

  /**
   * Copies only the four avatar timestamps, leaving the avatar bitmap, the flags and the open
   * state untouched.
   */
  public final void copyStateFrom(Contact contact) {
    lastAvatarCheck = contact.lastAvatarCheck;
    lastBigAvatarCheck = contact.lastBigAvatarCheck;
    lastAvatarAccess = contact.lastAvatarAccess;
    lastBigAvatarAccess = contact.lastBigAvatarAccess;
  }

  public final Bitmap getAvatar() {
    return avatar;
  }

  public final Account getAccount() {
    return account;
  }

  /**
   * The previous bitmap is recycled before the new one is stored, so no other holder may keep
   * drawing it afterwards.
   */
  public final void setAvatar(Bitmap avatar) {
    if (this.avatar != null) {
      recycleAvatar();
    }
    this.avatar = avatar;
  }

  public final void recycleAvatar() {
    if (avatar != null) {
      avatar.recycle();
      avatar = null;
    }
  }

  public boolean hasPhoto() {
    return false;
  }

  public final void setFlagged(boolean flag) {
    flagged = flag;
  }

  public final boolean isFlagged() {
    return flagged;
  }

  @Override
  public void loadProperties(Properties properties) {
    // A missing key yields the default "0", and an unparsable value also falls back to 0 instead
    // of failing the load.
    try {
      lastAvatarCheck =
          Long.valueOf(properties.getProperty("Last avatar check", "0")).longValue();
    } catch (NumberFormatException numberformatexception) {
      lastAvatarCheck = 0L;
    }
    try {
      lastBigAvatarCheck =
          Long.valueOf(properties.getProperty("Last big avatar check", "0")).longValue();
    } catch (NumberFormatException numberformatexception) {
      lastBigAvatarCheck = 0L;
    }
    // Access times are not read from the properties; they come from the IM service for this
    // contact.
    lastAvatarAccess = AgentRuntime.imService.getContactDelay(this, false);
    lastBigAvatarAccess = AgentRuntime.imService.getContactDelay(this, true);
  }

  @Override
  public void saveProperties(Properties properties) {
    // Zero times are not written, which round-trips because loadProperties treats a missing key as
    // 0.
    if (lastAvatarCheck != 0L) {
      properties.setProperty("Last avatar check", String.valueOf(lastAvatarCheck));
    }
    if (lastBigAvatarCheck != 0L) {
      properties.setProperty("Last big avatar check", String.valueOf(lastBigAvatarCheck));
    }
  }
}
