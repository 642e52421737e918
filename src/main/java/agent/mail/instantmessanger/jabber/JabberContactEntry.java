/*
 * Holds one roster entry of a Jabber account: its address, display name, group, presence code and
 * status texts, and fetches its avatar. The presence code lives in the inherited position field,
 * where 1 means offline; setting it to 1 through setPosition or applyStatus also clears the
 * history list. Status icons and titles are looked up from the account by that code. An avatar
 * request stores a Handler, and onAvatarLoaded uses it once to post the decoded picture and then
 * clears it.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.util.BitmapMessage;
import agent.mail.util.Base64Codec;
import agent.mail.util.Dialogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.DataOutputStream;
import java.util.ArrayList;

public class JabberContactEntry extends Contact implements JabberStatuses {

	String address;
	String avatarUrl;
	String customStatus;
	String name;
	String statusText = "";
	public ArrayList history = new ArrayList();
	/**
	 * Non-null while an avatar request is pending; requestAvatar refuses a second request until
	 * onAvatarLoaded clears it.
	 */
	Handler handler; // for avatar load notify

	public JabberContactEntry(RosterItem item, Account account) {
		super(account, 0);
		name = Dialogs.orEmpty(item.name);
		address = Dialogs.orEmpty(item.jid);
		// Falls back to the address when the roster gives no name, so the title is empty only if
		// the address is empty too.
		if (name.length() == 0)
			name = address;
		// New entries start offline (position 1).
		position = 1;
		customStatus = item.nickname;
		// The roster group string, empty if none, is kept in avatarUrl. An empty group puts the
		// entry in the account's default group; otherwise a new group item with that name is
		// created and registered with the account.
		avatarUrl = Dialogs.orEmpty(item.group);
		if (avatarUrl.length() == 0)
			menuItem = ((JabberAccount) this.account).getDefaultGroup();
		else {
			menuItem = new JabberContactItem(avatarUrl, account, 0);
			((JabberAccount) this.account).addGroup((JabberContactItem) menuItem);
		}
	}

	public final int networkType() {
		return ((JabberAccount) account).getServiceType();
	}

	private StatusInfo getStatusInfo(int key) {
		return ((JabberAccount) account).findStatusByCode(key);
	}

	@Override
	public final int getItemType() {
		return 5;
	}

	@Override
	public final boolean hasPhoto() {
		// Service type 1 has no photos, which matches requestAvatar refusing that type.
		return networkType() != 1;
	}

	@Override
	public final String getTitle() {
		return name;
	}

	@Override
	public final String getSortName() {
		return name.toLowerCase();
	}

	@Override
	public final String getId() {
		return address;
	}

	@Override
	public final int getType() {
		return 3;
	}

	@Override
	public final boolean isOnlineNow() {
		return position != 1;
	}

	@Override
	public final int getFlags() {
		return 3;
	}

	@Override
	public final int getStatus() {
		return 0;
	}

	@Override
	public final String getStatusText() {
		String statusText = null;
		// A custom status is shown only while online. When offline, or when there is no custom
		// status, the title of the account's StatusInfo for the current code is shown.
		if (position != 1 && customStatus != null)
			statusText = customStatus;
		else {
			StatusInfo info = getStatusInfo(position);
			statusText = AgentRuntime.appContext.getString(info.titleRes);
		}
		return statusText;
	}	
	
	@Override
	public final Bitmap getIcon() {
		StatusInfo info = getStatusInfo(position);
        return ((BitmapDrawable) AgentRuntime.appContext.getResources().getDrawable(info.contactIconRes)).getBitmap();
	}

	public final Drawable getDrawable2() {
		StatusInfo info = getStatusInfo(position);
        return AgentRuntime.appContext.getResources().getDrawable(info.contactIconRes);

	}
	
	
	
	@Override
	public final boolean supportsVoice() {
		return false;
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
		return false;
	}

	@Override
	public final boolean canInvite() {
		return false;
	}

	@Override
	public final void writeTo(DataOutputStream stream) {
	}

	@Override
	public final void setPosition(int position) {
		// Going offline drops the collected history.
		if (position == 1)
			history.clear();
		this.position = position;
	}

	final String getProfileUrl() {
		String url = null;
		switch (((JabberAccount) account).getServiceType()) {
		case 2:
			// Profile links exist only for service types 2 and 3 and use the part of the address
			// before the last '@', e.g. 'name@host' gives 'name'. Other types return null, and an
			// address with no '@' makes substring throw.
			url = "http://odnoklassniki.ru/profile/" + address.substring(0, address.lastIndexOf('@'));
			break;
		case 3:
			url = "http://vkontakte.ru/" + address.substring(0, address.lastIndexOf('@'));
			break;
		}
		return url;
	}

	public final void applyStatus(PresencePacket packet, int status) {
		// An empty status text in the packet keeps the previous text; only a changed, non-empty
		// text is stored and reported to the service.
		if (packet.status.length() > 0) {
			String text = packet.status;
			if (!text.equals(statusText)) {
				statusText = text;
				AgentRuntime.imService.setStatus(this, false, false);
			}
		}
		if (status == 1)
			history.clear();
		position = status;
	}

	public final boolean requestAvatar(Handler handler, boolean load) {
		// Refuses while another request is pending or for service type 1, and keeps the handler
		// only if the account accepted the request.
		if ((this.handler != null) || (networkType() == 1))
			return false;
		if (!((JabberAccount) account).setContactOnline(this, load))
			return false;
		this.handler = handler;
		return true;
	}

	public final boolean onAvatarLoaded(VCardPacket vcard) {
		if (handler == null)
			return false;
		try {
			// Any failure while decoding the Base64 photo or the bitmap is caught, and then no
			// message is posted.
			byte[] raw = Base64Codec.decode(vcard.photo);
			Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
			BitmapMessage msg = new BitmapMessage(this, bitmap);
			msg.data = raw;
			// Posts the same BitmapMessage twice, built with 2 and then 1, so the handler receives
			// both in that order.
			handler.sendMessage(msg.toMessage(2));
			handler.sendMessage(msg.toMessage(1));
		} catch (Throwable e) {
			Dialogs.release();
		}
		// Cleared on success and on failure alike, so a new request can follow; the return value
		// only tells whether a request was pending.
		handler = null;
		return true;
	}

	public final String getStatusText3() {
		// Returns the last presence text received through applyStatus, which starts empty, unlike
		// getStatusText, which shows the custom status or the status title.
		return statusText;
	}

}
