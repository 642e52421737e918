/*
 * Represents one contact on an account: its id, nickname, group, authorization flags, status,
 * avatar, and the client description and version that ClientDetector sets. Contacts whose id ends
 * in one of five listed domain suffixes are flagged at construction. They get their own status
 * icons and an auto-close timer: setOpened(true) posts an OfflineTask that, ten seconds later,
 * notifies the service and closes the contact. writeTo and readFrom share one field order for
 * saving and restoring. Online state comes from the inherited position, which starts at -1.
 */
package agent.mail.instantmessanger.icq;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class IcqContact extends Contact {

	private String uin;
    private String nickname;
    private String nameLower;
    private int groupId;
	private boolean unauthorized;
	private boolean pending;
    private int statusCode;
	private String statusText;
	private AvatarData avatar2;
    private boolean isMailRu;
	private String clientVersion;
	private String clientDescription;
	private int clientIconId;
	private Handler handler;
	private OfflineTask clearTask = null;

	/**
	 * When the final flag is true no Handler is created; readFrom passes true, so a restored
	 * domain-flagged contact needs initHandler before setOpened(true), which posts to the handler.
	 */
	public IcqContact(String s, Account contact2, int i, int j, boolean flag) {
        super (contact2, i);
		groupId = j;
        uin = s;
        // uin is assigned first because setNickname derives nameLower from getTitle, which falls
        // back to uin when the nickname is empty.
        setNickname (uin);
        statusCode = -1;
        // -1 makes isOnlineNow false and selects the offline icon in getIcon.
        position = -1;
        String s1 = uin;
        isMailRu = s1 != null && s1.length() > 0 && (s1.endsWith("@mail.ru") || s1.endsWith("@corp.mail.ru") || s1.endsWith("@inbox.ru") || s1.endsWith("@bk.ru") || s1.endsWith("@list.ru"));
        if (!flag)
            initHandler();
	}

	@Override
	public final String getId() {
		return uin;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one; the delayed OfflineTask later runs on that thread.
	 */
	public final void initHandler() {
		handler = new Handler();
	}

	@Override
	public final void setOpened(boolean flag) {
		super.setOpened(flag);
        if (isMailRu)
			if (flag) {
				// Each open schedules a new task 10000 ms ahead; closing cancels the latest one,
				// and the task itself calls setOpened(false) when it fires.
				clearTask = new OfflineTask(this, (byte) 0);
				handler.postDelayed(clearTask, 10000L);
			} else if (clearTask != null) {
				handler.removeCallbacks(clearTask);
			}
	}

	@Override
	public final String getTitle() {
		return TextUtils.isEmpty(nickname) ? uin : nickname;
	}

	@Override
	public final String getSortName() {
		return nameLower;
	}

	@Override
	public final int getType() {
		return 2;
	}

	@Override
	public final boolean isOnlineNow() {
		return position != -1;
	}

    @Override
    public final int getFlags() {
		return 2;
	}

	public final void setNickname(String s) {
		if (s == null)
			s = "";
		// Null becomes empty and whitespace is trimmed, so a blank nickname makes the title and
		// the sort name fall back to the id: "  " with id 12345 gives title and sort name "12345".
		nickname = s.trim();
		nameLower = getTitle().toLowerCase();
	}

	public final int getGroupId() {
		return groupId;
	}

	public final void setUnauthorized(boolean flag) {
		unauthorized = flag;
	}

	public final boolean isUnauthorized() {
		return unauthorized;
	}

	public final String getFormattedName() {
		return AgentRuntime.imService.getIcqService().getStatusName(this);
    }

    @Override
    public final void writeTo(DataOutputStream dataoutputstream) throws IOException {
		// The field order must match readFrom exactly: id, nickname, rank, menu item id (0 when
		// there is none), the two flags, an avatar-present flag, then the avatar record.
		dataoutputstream.writeUTF(uin);
		dataoutputstream.writeUTF(nickname);
		dataoutputstream.writeInt(rank);
		dataoutputstream.writeInt(menuItem == null ? 0 : menuItem.getItemId());
		dataoutputstream.writeBoolean(unauthorized);
		dataoutputstream.writeBoolean(pending);
		boolean hasAvatar = avatar2 != null;
		dataoutputstream.writeBoolean(hasAvatar);
		if (hasAvatar)
			avatar2.writeTo(dataoutputstream);
	}

	public static final IcqContact readFrom(IcqAccount icqaccount, DataInputStream datainputstream, ArrayList arraylist, IcqGroup icqgroup) throws IOException {
		String s = datainputstream.readUTF();
		String s1 = datainputstream.readUTF();
		// This int is the rank that writeTo wrote; it is passed on to the superclass constructor.
		int contactType = datainputstream.readInt();
		int itemId = datainputstream.readInt();
		boolean isUnauthorized = datainputstream.readBoolean();
		boolean isPending = datainputstream.readBoolean();
		boolean hasAvatar = datainputstream.readBoolean();
		AvatarData avatardata = null;
		if (hasAvatar) {
			int kind = datainputstream.readInt();
			int version = datainputstream.readInt();
			int length = datainputstream.readInt();
			byte bytes[] = new byte[length];
			datainputstream.readFully(bytes, 0, length);
			avatardata = new AvatarData(kind, version, length, bytes);
		}
		// If the list holds no item with the saved id, the contact falls back to the given group.
		ContactItem contactitem = ContactItem.findById(arraylist, itemId);
		if (contactitem == null)
			contactitem = icqgroup;
		// The saved item id also becomes groupId, and true leaves the handler unset until
		// initHandler is called.
		IcqContact icqcontact = new IcqContact(s, icqaccount, contactType, itemId, true);
		icqcontact.setNickname(s1);
		icqcontact.menuItem = contactitem;
		icqcontact.unauthorized = isUnauthorized;
		icqcontact.pending = isPending;
		icqcontact.avatar2 = avatardata;
		return icqcontact;
	}

	@Override
	public final int getItemType() {
		return 4;
	}

	public final boolean isPending() {
		return pending;
	}

	public final void setPending(boolean flag) {
		pending = flag;
	}

	public final String getStatusMessage() {
		return statusText;
	}

	public final void setStatusMessage(String s) {
		statusText = s;
	}

	public final void setClientInfo(String description, int iconId) {
		clientDescription = description;
		clientIconId = iconId;
		Log.i("ICQContact", "  client description for " + getTitle() + " is " + clientDescription);
	}

	public final String getClientDescription() {
		return clientDescription;
	}

	public final void setClientVersion(String s) {
		clientVersion = s;
		Log.i("ICQContact", "  client version for " + getTitle() + " is " + clientVersion);
	}

	public final String getClientVersion() {
		return clientVersion;
	}

	@Override
	public final int getStatus() {
		return statusCode;
	}

	public final void setStatusCode(int i) {
		statusCode = i;
	}

	@Override
	public final String getStatusText() {
		String s;
		// Uses the first that applies: a non-empty status message, extended-status text for a
		// positive status code, or else the formatted name from the service; the code starts at
		// -1, so a new contact takes the last branch.
		if (statusText != null && statusText.length() > 0) {
			s = statusText;
		} else {
            if (statusCode > 0) {
                int statusCode = (int) this.statusCode;
				s = AgentRuntime.imService.getIcqService().getExtStatusByImage(statusCode);
			} else {
                s = getFormattedName();
			}
		}
		return s;
	}

	@Override
	public final Bitmap getIcon() {
		int i = R.drawable.mrim_contact_status_online_ava;
		AgentRuntime.imService.getIcqService();
		boolean flag = isMailRu;
		// A pending or unauthorized contact gets the grey or undetermined icon, whatever its
		// position.
		if(pending || unauthorized)
		{
			if(flag)
				i = R.drawable.mrim_contact_status_undetermined_ava;
			else
				i = R.drawable.icq_status_grey_ava;
		} else {
            // For domain-flagged contacts, positions without an icon of their own (0, the five
            // large codes and unlisted values) keep the initial online icon; position 4 reuses the
            // away icon and 16 the dnd icon.
            switch(getPosition()) {
            case -1:
                if (flag)
                    i = R.drawable.mrim_contact_status_offline_ava;
                else
					i = R.drawable.icq_status_offline_ava;
                break;

            case 0: // '\0'
                if (!flag)
					i = R.drawable.icq_status_online_ava;
                break;

            case 1: // '\001'
                if (flag)
					i = R.drawable.mrim_contact_status_away_ava;
				else
					i = R.drawable.icq_status_away_ava;
				break;

            case 2: // '\002'
                if (flag)
					i = R.drawable.mrim_contact_status_dnd_ava;
				else
					i = R.drawable.icq_status_dnd_ava;
				break;

            case 4: // '\004'
                if (flag)
					i = R.drawable.mrim_contact_status_away_ava;
				else
					i = R.drawable.icq_status_na_ava;
				break;

            case 16: // '\020'
                if (flag)
					i = R.drawable.mrim_contact_status_dnd_ava;
				else
					i = R.drawable.icq_status_busy_ava;
				break;

            case 32: // ' '
                if (flag)
					i = R.drawable.mrim_contact_status_chat_ava;
				else
					i = R.drawable.icq_status_chat_ava;
				break;

            case 256: 
                if (flag)
					i = R.drawable.mrim_contact_status_invisible_ava;
				else
					i = R.drawable.icq_status_invisible_ava;
				break;

            case 8193: 
                if (!flag)
					i = R.drawable.icq_status_hungry_ava;
				break;

            case 12288: 
                if (!flag)
					i = R.drawable.icq_status_evil_ava;
				break;

            case 16384: 
                if (!flag)
					i = R.drawable.icq_status_depression_ava;
				break;

            case 20480: 
                if (!flag)
					i = R.drawable.icq_status_home_ava;
				break;

            case 24576: 
                if (!flag)
					i = R.drawable.icq_status_work_ava;
				break;

            default:
                if (!flag)
					i = R.drawable.icq_status_online_ava;
                break;
			}
		}
		Bitmap bitmap = null;
		if (i > 0)
			bitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(i)).getBitmap();
		return bitmap;
	}

	@Override
	public final boolean hasPhoto() {
		return true;
	}

	public final boolean isMailRuAccount() {
		return isMailRu;
	}

	@Override
	public final boolean isVisibleInList() {
		return true;
	}

	@Override
	public final boolean supportsVoice() {
		return true;
	}

	@Override
	public final boolean hasHistory() {
		return unauthorized;
	}

	@Override
	public final boolean canCall() {
		return pending;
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
	public final boolean hasUnread() {
		return false;
	}

	@Override
	public final Bitmap getOverlay() {
        Bitmap bitmap = null;
        // The icon id comes from setClientInfo; ClientDetector passes -1 when a rule has no client
        // index, so no overlay is drawn then, nor while the contact is offline.
        if (isOnlineNow() && clientIconId > 0)
			bitmap = BitmapFactory.decodeResource(AgentRuntime.appContext.getResources(), clientIconId);
		return bitmap;
	}
}
