/*
 * Models one MRIM contact-list entry for display and for local storage. The constructors fill in
 * the id, name, status code (kept in the inherited position field) and status texts, either from
 * explicit values or from a ContactData. getIcon, getDrawable3, getStatusText and getStatusString
 * derive display output from that state and from resources exposed by the running MRIM connection.
 * writeTo and readEntry/readContact share a versioned stream layout in which phones travel as one
 * comma-joined string. setFlags and loadProperties map flag bits 8, 4 and 0x30 onto the inherited
 * highlighted, muted and typing fields.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A contact of the MRIM protocol.
 */
public class MrimContact2 extends Contact {

    /**
     * Property keys for loadProperties and saveProperties; a set flag is stored as "1", and a
     * missing key reads as "0".
     */
    private static final String FLAG_ALWAYS_VISIBLE = "Always visible for";
    private static final String FLAG_ALWAYS_INVISIBLE = "Always invisible for";
    private static final String FLAG_IGNORED = "Ignored";

    /**
     * Bit field. 0x80 marks the special entry checked by getIcon, hasPhoto and canInvite, while 8,
     * 4 and 0x30 are the visibility and ignore bits decoded by setFlags and built by buildFlags.
     */
    private int flags;

    /**
     * Lower-cased by the full constructor; isIcqContact tests its suffix, and getTitle falls back
     * to it.
     */
    private String id;
    private String nickname;
    /**
     * Lower-cased title used as the sort key; only setName refreshes it.
     */
    private String lowerName;

    private String statusText;
    private String hostInfo;

    private String extraInfo;
    private MrimStatusInfo details;
    private boolean phone;

    private boolean notifyOnline;
    private boolean unauthorized;

    private String clientInfo;

    /**
     * Creates a contact with all of its data.
     *
     * @param basicInfo the account
     * @param rank the sort position
     * @param status the contact flags
     * @param id the MRA id
     * @param nick the alias
     * @param auth the status code
     * @param group group
     * @param customStatus custom status
     * @param statusText status text
     * @param clientInfo client info
     * @param details details
     */
    public MrimContact2(Account basicInfo, int rank, int status, String id, String nick, int auth, ContactItem group,
                        String customStatus, String statusText, String clientInfo, MrimStatusInfo details) {
        super(basicInfo, rank);
        // Note the parameter mapping: status becomes flags, auth becomes the status position,
        // customStatus becomes statusText, statusText becomes hostInfo, and clientInfo becomes
        // extraInfo. The clientInfo field stays null until setClientInfo.
        this.flags = status;
        // A null id throws here. The id must be assigned before setName, because setName calls
        // getTitle, which reads id when the nickname is empty.
        this.id = id.toLowerCase();
        setName(nick);
        // position is the status code that isOnlineNow, getIcon and getStatusString read.
        position = auth;
        menuItem = group;

        this.statusText = customStatus;
        hostInfo = statusText;

        extraInfo = clientInfo;
        this.details = details;
    }

    /**
     * Creates a contact from contact data.
     *
     * @param basicInfo the account
     * @param cfd the contact data
     */
    public MrimContact2(Account basicInfo, ContactData cfd) {
        super(basicInfo, 0);
        // The id is taken from the ContactData's avatarUrl value and is not lower-cased on this
        // path.
        id = cfd.getAvatarUrl();
        setName(cfd.getDisplayName());
        // Reads statusCode, which is 0 (treated as offline) unless decodeStatus was called on the
        // data first.
        position = cfd.getStatusCode();

        statusText = cfd.getNotes();
        hostInfo = cfd.getAddress();

        extraInfo = cfd.getRemark();
        // flags stays 0 and phones stays null on this path.
        details = null;
    }

    @Override
    public final String getTitle() {
        // Uses the nickname unless it is null or empty; for example, an empty nickname shows the
        // id.
        return TextUtils.isEmpty(nickname) ? id : nickname;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final boolean isOnlineNow() {
        // Online when the contact is a phone contact on an online account, or when its status is
        // anything but 0 or 3. For example, 4 and 0x80000001 count as online; 3 does not.
        return phone && account.isOnline() || position != 0 && position != 3;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getSortName() {
        return lowerName;
    }

    public final void setStatusText(String value) {
        statusText = value;
    }

    public final void setHostInfo(String hostInfo) {
        this.hostInfo = hostInfo;
    }

    public final void setExtraInfo(String value) {
        extraInfo = value;
    }

    public final void setDetails(MrimStatusInfo value) {
        details = value;
    }

    public final MrimStatusInfo getDetails() {
        return details;
    }

    /**
     * @return resource-based status description
     */
    public final String getStatusString() {
        return MrimStatusResources.getStatusName(position, statusText, hostInfo, notifyOnline, unauthorized);
    }

    @Override
    public final Bitmap getOverlay() {
        // Returns an overlay only while online; the lookup key clientInfo is null unless
        // setClientInfo was called.
        return isOnlineNow()
                ? AgentRuntime.imService.getMrimConnection().getUserAgentIcon(clientInfo)
                : null;
    }

    @Override
    public final int getFlags() {
        return 1;
    }

    @Override
    public final int getStatus() {
        return -1;
    }

    @Override
    public final String getStatusText() {
        // Picks the text in order: the details text if it is non-empty; then, for a phone contact,
        // the first phone number or a "not set" string; otherwise the status string. For example,
        // a phone contact with phones "123,456" and no details text shows "123".
        String text = details != null ? details.getText() : null;
        if ((text == null) || (text.length() == 0)) {
            if (phone) {
                if (phone && phones != null && phones.length > 0) {
                    text = phones[0];
                } else {
                    text = null;
                }
                if (text == null) {
                    text = AgentRuntime.appContext.getString(R.string.mrim_phone_contact_phone_not_set);
                }
            } else {
                text = getStatusString();
            }
        }
        return text;
    }

    @Override
    public final Bitmap getIcon() {
        int drawableId = 0;

        MrimStatusResources sr = AgentRuntime.imService.getMrimConnection();
        int superFlags = (position);
        String statusCode = statusText;
        boolean isPhone = phone;
        // The 0x80 flag bit selects the conference icons below.
        boolean conference = (flags & 0x80) != 0;
        boolean notifyOnline = this.notifyOnline;
        boolean auth = unauthorized;
        isOpened();
        boolean icq = isIcqContact();

        // The order of checks sets precedence: notifyOnline or unauthorized first, then
        // conference, phone, the invisible bit, and finally the plain status.
        if (notifyOnline || auth) {
            drawableId = icq
                    ? R.drawable.icq_status_grey_ava
                    : R.drawable.mrim_contact_status_undetermined_ava;
        } else if (conference) {
            if (superFlags == 0) {
                drawableId = R.drawable.ic_mrim_conference_offline;
            } else {
                drawableId = R.drawable.ic_mrim_conference_online;
            }
        } else if (isPhone) {
            drawableId = R.drawable.phone_contact;
        } else if ((superFlags & 0x80000000) != 0) {
            if (icq) {
                drawableId = R.drawable.icq_status_invisible_ava;
            } else {
                drawableId = R.drawable.mrim_contact_status_invisible_ava;
            }
        } else {
            // the status without the invisible bit
            switch (superFlags & 0x7fffffff) {
                case 0:
                    if (icq) {
                        drawableId = R.drawable.icq_status_offline_ava;
                    } else {
                        drawableId = R.drawable.mrim_contact_status_offline_ava;
                    }
                    break;
                case 2:
                    if (icq) {
                        drawableId = R.drawable.icq_status_away_ava;
                    } else {
                        drawableId = R.drawable.mrim_contact_status_away_ava;
                    }
                    break;
                case 3:
                    if (icq) {
                        drawableId = R.drawable.icq_status_grey_ava;
                    } else {
                        drawableId = R.drawable.mrim_contact_status_undetermined_ava;
                    }
                    break;
                case 4:
                    if (icq) {
                        drawableId = R.drawable.icq_status_online_ava;
                    } else {
                        // For a non-ICQ status 4, the statusText key picks DnD, chat, or an image
                        // id supplied by the connection.
                        if ("status_dnd".equals(statusCode)) {
                            drawableId = R.drawable.mrim_contact_status_dnd_ava;
                        } else if ("status_chat".equals(statusCode)) {
                            drawableId = R.drawable.mrim_contact_status_chat_ava;
                        } else {
                            drawableId = sr.getBigStatusImageId(statusCode);
                        }
                    }
                    break;
                default:
                    if (icq) {
                        drawableId = R.drawable.icq_status_online_ava;
                    } else {
                        drawableId = R.drawable.mrim_contact_status_online_ava;
                    }
                    break;
            }
        }
        // An id of 0 or less, for example when getBigStatusImageId returns 0, yields null. The
        // cast requires the resource to be a BitmapDrawable.
        Bitmap bmp = drawableId > 0
                ? ((BitmapDrawable) AgentRuntime.appContext.getResources().getDrawable(drawableId)).getBitmap()
                : null;
        return bmp;
    }

    @Override
    public final int getItemType() {
        return 3;
    }

    @Override
    public final void writeTo(DataOutputStream dos) throws IOException {
        // An entry whose group id is -6 is written as a single 0 byte, which readEntry reads back
        // as null in format 8 and later.
        if (menuItem.getItemId() == -6) {
            dos.writeByte(0);
        } else {
            // Tag 2, followed by fields in exactly the order readContact reads them. flags is read
            // back as code, id as personal, nickname as displayName, rank as groupId, statusText
            // as status, and extraInfo as clientInfo.
            dos.writeByte(2);
            dos.writeInt(flags);
            dos.writeUTF(id);
            dos.writeUTF(nickname);
            dos.writeInt(rank);
            dos.writeUTF(statusText);
            dos.writeUTF(hostInfo);
            dos.writeUTF(extraInfo);
            (details != null ? details : new MrimStatusInfo(0, 0, "")).write(dos);
            // The group id, which readContact uses to find the group again.
            dos.writeInt(getServerStatus());
            dos.writeUTF(getPhonesString());
            dos.writeBoolean(notifyOnline);
            dos.writeBoolean(unauthorized);
            // Two always-zero longs; readContact consumes the first only for format 4 and later
            // and the second only for format 6 and later.
            dos.writeLong(0);
            dos.writeLong(0);
        }
    }

    private static Contact readContact(MrimAccount acc, DataInputStream dis, ArrayList groups, ContactItem defItem,
                                       int formatVersion) throws IOException {
        // Reads one contact body, without the type byte, in the field order writeTo emits.
        int code = dis.readInt();
        String personal = dis.readUTF();
        String displayName = dis.readUTF();
        int groupId = dis.readInt();
        String status = dis.readUTF();
        String hostInfo = dis.readUTF();
        String clientInfo = dis.readUTF();
        long seconds = dis.readLong();
        long rawTime = dis.readLong();
        String debug = dis.readUTF();
        MrimStatusInfo details = new MrimStatusInfo(seconds, rawTime, debug);
        int menu = dis.readInt();

        String phonesString = dis.readUTF();
        boolean notifyOnline = dis.readBoolean();
        boolean unauthorized = dis.readBoolean();

        if (formatVersion >= 4) {
            dis.readLong();
        }
        if (formatVersion >= 6) {
            dis.readLong();
        }
        // Looks up the group by the stored id and falls back to defItem when no group matches.
        ContactItem group = ContactItem.findById(groups, menu);
        if (group == null) {
            group = defItem;
        }

        Contact contact;
        // Before format 8 there is no type byte, so an id ending in "@chat.agent" is read as an
        // MrimContactGroup. From format 8 on, every contact body becomes an MrimContact2.
        if ((formatVersion >= 8) || !personal.endsWith("@chat.agent")) {
            // groupId goes to rank, code to flags and 0 to the status position, so a loaded
            // contact starts offline. status goes to statusText, and clientInfo goes to extraInfo.
            contact = new MrimContact2(acc, groupId, code, personal, displayName, 0, group, status, hostInfo, clientInfo, details);
            MrimContact2 mc = (MrimContact2) contact;
            mc.setPhones(phonesString);
            mc.notifyOnline = notifyOnline;
            mc.unauthorized = unauthorized;
            boolean hasStatus = unauthorized || notifyOnline;
            if (hasStatus) {
                mc.setPosition(0);
            }
        } else {
            contact = new MrimContactGroup(acc, displayName, groupId, personal);
        }
        return contact;
    }

    public static final Contact readEntry(MrimAccount acc, DataInputStream dis, ArrayList groups, ContactItem defItem,
                                          int formatVersion) throws IOException {
        Contact result;
        // From format 8, each entry starts with a type byte: 0 is an empty slot (null), 2 is a
        // contact and 3 is a group; any other byte throws IOException. Earlier formats hold only
        // untagged contact bodies.
        if (formatVersion >= 8) {
            byte entryType = dis.readByte();
            switch (entryType) {
                case 0:
                    result = null;
                    break;
                case 2:
                    result = MrimContact2.readContact(acc, dis, groups, defItem, formatVersion);
                    break;
                case 3:
                    result = MrimContactGroup.read(acc, dis);
                    break;
                default:
                    throw new IOException("CONTACT or CONFERENCE expected, but " + entryType + " found");
            }
        } else {
            result = MrimContact2.readContact(acc, dis, groups, defItem, formatVersion);
        }
        return result;
    }

    /**
     * Null until setPhones receives a non-null value; a later setPhones(null) keeps the previous
     * array.
     */
    private String[] phones;

    public final void setPhones(String value) {
        if (value != null) {
            // Android's TextUtils.split returns an empty array for an empty string, so "" gives
            // zero phones; the pieces are copied into a new array.
            String[] ph = TextUtils.split(value, ",");
            phones = new String[ph.length];
            System.arraycopy(ph, 0, phones, 0, ph.length);
        }
    }

    public final int getPhoneCount() {
        return (phones == null) ? 0 : phones.length;
    }

    public final String[] getPhones() {
        return phones;
    }

    /**
     * @return phones as a single comma-separated string
     */
    public final String getPhonesString() {
        // Joins the phones with commas and no trailing comma; for example ["1","2"] gives "1,2",
        // and a null array gives "". setPhones parses this string back.
        String[] phones = this.phones;
        StringBuilder sb = new StringBuilder();
        if (phones != null) {
            int count = phones.length;
            int nLast = count - 1;
            for (int i = 0; i < count; i++) {
                sb.append(phones[i]);
                if (i != nLast) {
                    sb.append(',');
                }
            }
        }
        return sb.toString();
    }

    public final int getFlags2() {
        return flags;
    }

    /**
     * @return the group id, or 0 without a group
     */
    public final int getServerStatus() {
        // This id is what writeTo stores and what readContact matches against the groups list.
        return (menuItem == null) ? 0 : menuItem.getItemId();
    }

    /**
     * Checks contact has specified phone number
     *
     * @return true if contact has specified phone number
     */
    public final boolean hasPhone(String phoneToFind) {
        boolean result = false;
        if (phones != null) {
            for (String phone : phones) {
                // Uses a substring match, so "234" matches "+71234"; the first hit ends the loop.
                if (phone.contains(phoneToFind)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public final void setNotifyOnline(boolean how) {
        notifyOnline = how;
    }

    @Override
    public final boolean supportsVoice() {
        return notifyOnline;
    }

    public final void setUnauthorized(boolean unauthorized) {
        this.unauthorized = unauthorized;
    }

    public final boolean isUnauthorized() {
        return unauthorized;
    }

    /**
     * Creates drawable for this node
     *
     * @return drawable
     */
    public final Drawable getDrawable3() {
        MrimStatusResources sr = AgentRuntime.imService.getMrimConnection();
        int superFlags = (position);
        String statusCode = statusText;
        boolean isPhone = phone;
        // Collects the same inputs as getIcon but leaves the drawable choice to the connection's
        // getStatusDrawable.
        boolean conference = (flags & 0x80) != 0;
        boolean notifyOnline = this.notifyOnline;
        boolean auth = unauthorized;
        isOpened();
        boolean icq = isIcqContact();

        return sr.getStatusDrawable(superFlags, statusCode, isPhone, conference, notifyOnline, auth, icq);
    }

    public final void setClientInfo(String value) {
        clientInfo = value;
    }

    public final String getClientInfo() {
        return clientInfo;
    }

    /**
     * @return the client version from the client info, or null
     */
    public final String getVersion() {
        String clientInfo = this.clientInfo;
        String result = null;
        if (clientInfo != null && clientInfo.length() > 0) {
            // Returns the text between version=" and the next quote; for example, a client info of
            // x version="1.2" gives 1.2. The result is null when the key or the closing quote is
            // absent.
            int start = clientInfo.indexOf("version=\"");
            int len;
            if ((start > 0) && ((len = clientInfo.indexOf('"', start + "version=\"".length())) > 0)) {
                result = clientInfo.substring(start + "version=\"".length(), len);
            }
        }
        return result;
    }

    /**
     * @return the client build from the client info, or null
     */
    public final String getBuild() {
        String clientInfo = this.clientInfo;
        String result = null;
        if (clientInfo != null && clientInfo.length() > 0) {
            // Same extraction as getVersion, using the build=" key.
            int start = clientInfo.indexOf("build=\"");
            int len;
            if ((start > 0) && ((len = clientInfo.indexOf('"', start + "build=\"".length())) > 0)) {
                result = clientInfo.substring(start + "build=\"".length(), len);
            }
        }
        return result;
    }

    public final void setPhone(boolean phone) {
        this.phone = phone;
    }

    @Override
    public final boolean isPhone() {
        return phone;
    }

    public final void setName(String nick) {
        // A null nick throws here. lowerName is rebuilt from getTitle, so an empty nick sorts by
        // the lower-cased id.
        nickname = nick.trim();
        lowerName = getTitle().toLowerCase();
    }

    public final boolean isSpecialFlagSet() {
        return (flags & 0x80) != 0;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final void setFlags(int flags) {
        // Clears the three booleans, then sets highlighted for bit 8 or else muted for bit 4, so 8
        // wins over 4; either bit of 0x30 sets typing. For example, flags 0x1C gives highlighted
        // and typing but not muted.
        this.flags = flags;
        highlighted = false;
        muted = false;
        typing = false;
        if ((flags & 8) != 0) {
            highlighted = true;
        } else if ((flags & 4) != 0) {
            muted = true;
        }
        if ((flags & 0x30) != 0) {
            typing = true;
        }
    }

    public final boolean isIcqContact() {
        return id.endsWith("@uin.icq");
    }

    @Override
    public final boolean hasPhoto() {
        return (!isSpecialFlagSet() && !phone);
    }

    @Override
    public final void loadProperties(Properties p) {
        super.loadProperties(p);
        // Missing keys count as off; if both visibility flags are stored, always-visible is
        // dropped and muted wins.
        highlighted = p.getProperty(FLAG_ALWAYS_VISIBLE, "0").equals("1");
        muted = p.getProperty(FLAG_ALWAYS_INVISIBLE, "0").equals("1");
        if (highlighted && muted) {
            highlighted = false;
        }
        typing = p.getProperty(FLAG_IGNORED, "0").equals("1");
    }

    @Override
    public final void saveProperties(Properties p) {
        super.saveProperties(p);
        // Writes only the flags that are set and never removes a key, so cleared flags keep any
        // value already in p.
        if (highlighted) {
            p.setProperty(FLAG_ALWAYS_VISIBLE, "1");
        }
        if (muted) {
            p.setProperty(FLAG_ALWAYS_INVISIBLE, "1");
        }
        if (typing) {
            p.setProperty(FLAG_IGNORED, "1");
        }
    }

    @Override
    public final boolean hasUnread() {
        return true;
    }

    @Override
    public final boolean isVisibleInList() {
        return true;
    }

    @Override
    public final boolean hasHistory() {
        return unauthorized;
    }

    @Override
    public final boolean canCall() {
        return true;
    }

    @Override
    public final boolean canMessage() {
        return true;
    }

    @Override
    public final boolean canInvite() {
        return isSpecialFlagSet();
    }

    /**
     * Make flags for contact editor
     *
     * @param alwaysVisible alwaysVisible
     * @param alwaysInvisible alwaysInvisible
     * @param ignored ignored
     * @return 32-bit int flag
     */
    public final int buildFlags(boolean alwaysVisible, boolean alwaysInvisible, boolean ignored) {
        // Clears bits 0x3C and rebuilds them the way setFlags decodes them, with visible winning
        // over invisible. For example, flags 0x84 with (true, true, false) gives 0x80 | 8 = 0x88.
        int f = flags & ~0x3c;
        if (alwaysVisible) {
            f |= 8;
        } else if (alwaysInvisible) {
            f |= 4;
        }
        if (ignored) {
            f |= 0x30;
        }
        return f;
    }
}
