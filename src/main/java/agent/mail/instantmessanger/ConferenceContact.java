/*
 * Represents a group conversation entry of an account in the contact list. It has no photo,
 * status, history or voice, reports itself online whenever its account is, and can be messaged and
 * invited to. The online and offline icons are decoded once into static bitmaps shared by all
 * instances. writeTo serializes the entry as a tag byte, the item id and the nickname.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;
import agent.mail.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ConferenceContact extends Contact {
  protected static Bitmap onlineIcon = null;
  protected static Bitmap offlineIcon = null;
  public String nickname;

  public ConferenceContact(Account account, String nickname, int itemId) {
    super(account, itemId);
    this.nickname = nickname;
    // The check runs on every construction but decodes only the first time; both bitmaps are
    // assigned together, so testing onlineIcon alone covers offlineIcon too.
    if (onlineIcon == null) {
      onlineIcon =
          BitmapFactory.decodeResource(
              AgentRuntime.appContext.getResources(), R.drawable.ic_mrim_conference_online);
      offlineIcon =
          BitmapFactory.decodeResource(
              AgentRuntime.appContext.getResources(), R.drawable.ic_mrim_conference_offline);
    }
  }

  @Override
  public final boolean hasPhoto() {
    return false;
  }

  /**
   * The title falls back to getId, and getSortName lowercases the title, so a subclass that
   * overrides getId changes both.
   */
  @Override
  public String getTitle() {
    return getId();
  }

  @Override
  public final String getSortName() {
    return getTitle().toLowerCase();
  }

  @Override
  public String getId() {
    return null;
  }

  @Override
  public final int getType() {
    return 4;
  }

  @Override
  public final boolean isOnlineNow() {
    return account.isOnline();
  }

  @Override
  public int getFlags() {
    return 0;
  }

  @Override
  public final int getStatus() {
    return 0;
  }

  @Override
  public final String getStatusText() {
    return "";
  }

  @Override
  public final Bitmap getIcon() {
    return account.isOnline() ? onlineIcon : offlineIcon;
  }

  /**
   * Unlike getIcon, which returns the cached static bitmaps, this loads a fresh Drawable from
   * resources on each call.
   */
  public final Drawable getIcon2() {
    return AgentRuntime.appContext
        .getResources()
        .getDrawable(
            account.isOnline()
                ? R.drawable.ic_mrim_conference_online
                : R.drawable.ic_mrim_conference_offline);
  }

  @Override
  public final Bitmap getOverlay() {
    return null;
  }

  @Override
  public final boolean hasUnread() {
    return false;
  }

  @Override
  public final boolean supportsVoice() {
    return false;
  }

  @Override
  public final boolean isVisibleInList() {
    return false;
  }

  @Override
  public final boolean hasHistory() {
    return false;
  }

  @Override
  public final boolean canCall() {
    return false;
  }

  @Override
  public final boolean isPhone() {
    return false;
  }

  @Override
  public final boolean canMessage() {
    return true;
  }

  @Override
  public final boolean canInvite() {
    return true;
  }

  @Override
  public final int getItemType() {
    return 6;
  }

  @Override
  public void writeTo(DataOutputStream dos) throws IOException {
    dos.writeByte(3);
    dos.writeInt(getItemId());
    // writeUTF stores the nickname as modified UTF-8 behind a two-byte length, so it throws once
    // the encoded nickname exceeds 65535 bytes.
    dos.writeUTF(nickname);
  }
}
