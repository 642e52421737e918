/*
 * Represents one XMPP-style chat account, in its plain form or as one of two service-specific
 * subclasses chosen by a numeric service type. It handles connecting and disconnecting through a
 * JabberConnection, and turns incoming roster, presence, message and vCard packets into updates of
 * its contact list and calls to the shared IM service. State moves from offline (1) to connecting
 * (7), and the connection moves it to an online status through applyPendingStatus. A
 * KeepAliveTimer reconnector is stopped or resumed from connectionState, which latches the first
 * failure after a success. Account settings and message counters persist through writeBody and
 * load, contact lists through writeHistory and readHistory.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.AgentRuntime;

import static agent.mail.AgentRuntime.appContext;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.HistoryRecord;
import agent.mail.instantmessanger.KeepAliveTimer;
import agent.mail.instantmessanger.SettingsManager;
import agent.mail.instantmessanger.mrim.packets.MrimPacketWriter;
import agent.mail.util.DataBuffer;
import agent.mail.util.Dialogs;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class JabberAccount extends Account implements JabberStatuses {

    /**
     * Written first by writeBody and compared by readHistory against the version read back by
     * load, so contact history is only parsed for accounts saved in this same format.
     */
    public static int FORMAT_VERSION = 2;

    private static final String TAG2 = JabberAccount.class.getSimpleName();
    /**
     * Set from the stream by load; a freshly built account assumes the current format.
     */
    int storedVersion = FORMAT_VERSION;
    /**
     * SUCCESS means no failure has been recorded yet; onDisconnected records only the first
     * failure until connect or changeState(1) puts SUCCESS back.
     */
    ConnectionResult connectionState = ConnectionResult.SUCCESS;
    protected String nickname = "";
    protected String extraData = "";
    /**
     * 1 for the plain account; createAccount picks the subclass by this value, and writeBody
     * stores it so load can pick the same class again.
     */
    int serviceType = 1;
    String server;
    /**
     * 1 counts as offline and 7 as connecting (see isOnline and isConnecting); any other value is
     * treated as an online status code.
     */
    protected int state;
    protected JabberConnection connection;
    /**
     * Status requested by the user, copied into state by applyPendingStatus.
     */
    protected int pendingStatus;
    private JabberContactItem defaultGroup;
    public String login;
    protected String password;
    /**
     * Created lazily by connect or onAttached, so it may be null until one of them runs.
     */
    KeepAliveTimer reconnector;
    /**
     * The three counters are persisted by writeBody, so they keep growing across restarts until
     * reset() clears them.
     */
    private int pendingCount;
    private int sentMessages;
    private int receivedMessages;

    public JabberAccount() {
        // The constructor starts the account offline, with a default group (id -1) already in
        // rawContacts.
        groupId = 5222;
        state = 1;
        defaultGroup = new JabberContactItem(appContext.getString(R.string.default_group_name), this, -1);
        rawContacts.add(defaultGroup);
        setSortOrder(2);
    }

    public final int getState() {
        return state;
    }

    /**
     * Maps an external type id to a service type: 4 gives 2, 5 gives 3, and every other id,
     * including unknown ones, gives the plain type 1.
     */
    public static int toServiceType(int storedType) {
        int serviceType;
        switch (storedType) {
            case 4:
                serviceType = 2;
                break;
            case 5:
                serviceType = 3;
                break;
            default:
                serviceType = 1;
                break;
        }
        return serviceType;
    }

    /**
     * New accounts start with an empty nickname, unchecked, with sort order 2 and no options.
     */
    public static final JabberAccount create(int typeId, String login, String password) {
        return createAccount(toServiceType(typeId), "", login, password, false, 2, "");
    }

    public final JabberContactItem getDefaultGroup() {
        return defaultGroup;
    }

    /**
     * Linear search over the status table; an unknown code falls back to the first entry, so an
     * empty table would throw.
     */
    public final StatusInfo findStatusByCode(int code) {
        StatusInfo[] all = getStatuses();
        for (final StatusInfo statusItem : all) {
            if (statusItem.code == code) {
                return statusItem;
            }
        }
        return all[0];
    }

    /**
     * The value passed as serviceType here is already a service type, not an external type id,
     * which is why load passes the stored value straight in.
     */
    private static JabberAccount createAccount(
            int serviceType, String nickname, String jid, String password, boolean checked, int state, String options) {
        JabberAccount contact;
        switch (serviceType) {
            case 2:
                contact = new OdnoklassnikiAccount();
                break;
            case 3:
                contact = new VkAccount();
                break;
            default:
                contact = new JabberAccount();
                break;
        }

        contact.nickname = nickname;
        // setDisplayName clears extraData, so options must be assigned after this call or they
        // would be wiped.
        contact.setDisplayName(jid);
        contact.extraData = options;
        // Only plain accounts derive a domain: for "name@domain" groupName becomes "domain"; a
        // login without '@' leaves it unset.
        if (contact.serviceType == 1) {
            int separatorPos = contact.login.indexOf((int) '@');
            if (separatorPos > -1) {
                contact.groupName = contact.login.substring(separatorPos + 1);
            }
        }
        contact.password = password;
        contact.setChecked(checked);
        contact.setSortOrder(state);
        return contact;
    }

    public static final JabberAccount load(DataInputStream in) throws IOException {
        // The reads must follow the exact order of writeBody; a mismatch would shift every later
        // field.
        int storedVersion = in.readInt();
        int type = in.readInt();
        String jid = in.readUTF();
        String nickname = in.readUTF();
        String password = in.readUTF();
        boolean checked = in.readBoolean();
        int state = in.readInt();
        String options = in.readUTF();
        int pending = in.readInt();
        int sentMessages = in.readInt();
        int receivedMessages = in.readInt();
        JabberAccount contact = JabberAccount.createAccount(type, nickname, jid, password, checked, state, options);
        // createAccount never returns null, so the counters and version are always restored here.
        if (contact != null) {
            contact.storedVersion = storedVersion;
            contact.pendingCount = pending;
            contact.sentMessages = sentMessages;
            contact.receivedMessages = receivedMessages;
        }

        return contact;
    }

    @Override
    protected final void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(FORMAT_VERSION);
        out.writeInt(serviceType);
        out.writeUTF(login);
        out.writeUTF(nickname);
        out.writeUTF(password);
        out.writeBoolean(checked);
        out.writeInt(sortOrder);
        out.writeUTF(extraData);
        out.writeInt(pendingCount);
        out.writeInt(sentMessages);
        out.writeInt(receivedMessages);
    }

    @Override
    public final String getNickname() {
        return nickname;
    }

    @Override
    public final void requestUpdate() {
        connect();
    }

    /**
     * newState 1 means go offline: the account is disconnected, the failure latch is cleared and
     * the reconnector stopped. Any other value becomes the requested status; when offline it
     * starts a connection, and when online it is applied and announced at once.
     */
    public final void changeState(int newState) {
        if (newState == 1) {
            setEnabled(true);
            connectionState = ConnectionResult.SUCCESS;
            syncReconnector();
        } else {
            setProtocolState(newState);
            if (!isOnline()) {
                try {
                    connect();
                } catch (Throwable e) {
                    Dialogs.release();
                }
            } else if (connection != null) {
                state = newState;
                connection.sendPresence(newState);
                AgentRuntime.imService.saveAccountState(this, state);
            }
        }
    }

    @Override
    public void connect() {
        // A second call while a connection exists does nothing, so repeated requests never open
        // parallel connections.
        if (connection == null) {
            connectionState = ConnectionResult.SUCCESS;
            connection = new JabberConnection(this);
            // State 7 is saved before connect() runs, so the UI shows the account as connecting
            // even if the connection reports back at once.
            state = 7;
            AgentRuntime.imService.saveAccountState(this, state);
            connection.connect();
            if (reconnector == null) reconnector = new KeepAliveTimer(this);
        }
    }

    /**
     * Returns the part of the login before '@', for example "name" for "name@domain"; a login
     * without '@' is returned whole, and a null login gives null.
     */
    String getLoginName() {
        final String id;
        if (login == null) id = null;
        else {
            int separatorPos = login.indexOf((int) '@');
            id = separatorPos > -1
                    ? login.substring(0, separatorPos)
                    : login;
        }
        return id;
    }

    @Override
    public final void disconnect() {
        setEnabled(true);
    }

    /**
     * The parameter only decides whether state drops to offline; contact positions are reset and
     * the connection is closed either way.
     */
    @Override
    public final void setEnabled(boolean stopClients) {
        if (stopClients) state = 1;

        for (Contact contact : (ArrayList<Contact>) contacts)
            contact.setPosition(1);

        if (connection != null) {
            connection.disconnect();
            connection = null;
            AgentRuntime.imService.onAccountDisconnected(this);
        }

        // Saved even when there was no connection, so the stored state always matches the field.
        AgentRuntime.imService.saveAccountState(this, state);
    }

    /**
     * Roster packets of the type matching namespaceUris[1] only add contacts whose jid is not yet
     * listed. Any other type replaces the whole list in roster order, reusing existing entries by
     * address so their state survives, and dropping contacts the roster no longer names.
     */
    public final void updateContacts(RosterPacket roster) {
        if (roster.type.equals(XmlNames.namespaceUris[1])) {
            for (RosterItem item : (ArrayList<RosterItem>) roster.items) {
                boolean found = false;
                for (Contact contact : (ArrayList<Contact>) contacts) {
                    if (((JabberContactEntry) contact).address.equals(item.jid)) {
                        found = true;
                        break;
                    }
                }
                // The merge adds to the same list it scans, so a jid repeated in one packet is
                // added only once.
                if (!found) {
                    contacts.add(new JabberContactEntry(item, this));
                }
            }
        }

        else {
            ArrayList result = new ArrayList();
            for (RosterItem item : (ArrayList<RosterItem>) roster.items) {
                boolean remove = true;
                for (Contact contact : (ArrayList<Contact>) contacts) {
                    if (((JabberContactEntry) contact).address.equals(item.jid)) {
                        result.add(contact);
                        remove = false;
                        break;
                    }
                }
                if (remove) {
                    result.add(new JabberContactEntry(item, this));
                }
            }
            contacts = result;
            AgentRuntime.imService.notifyAccountListChanged();
        }
    }

    @Override
    public final int getProtocolType() {
        return 3;
    }

    @Override
    public String getLogin() {
        // The suffixed login is the key used for chats and history, so it cannot collide with a
        // same-named login on another protocol.
        return login + "_jabber";
    }

    @Override
    public final Contact findByKey(String id) {
        // A null id returns null without scanning; otherwise the first contact with an equal id
        // wins.
        if (id != null)
            for (Contact contact : (ArrayList<Contact>) contacts)
                if (id.equals(contact.getId()))
                    return contact;
        return null;
    }

    @Override
    public final boolean isSameContact(Contact contact) {
        // Contacts match only if the base check passes and their network type equals this
        // account's service type.
        return super.isSameContact(contact) && ((JabberContactEntry) contact).networkType() == serviceType;
    }

    @Override
    protected final ContactItem createGroup(ArrayList list) {
        return null;
    }

    @Override
    public final HistoryRecord createHistoryItem(Contact contact, String text) {
        JabberMessage message = new JabberMessage(2, text, System.currentTimeMillis());
        if (connection != null) {
            connection.sendNickname(contact.getId(), text);
        }
        // The message is counted and returned even when there is no connection.
        sentMessages++;
        return message;
    }

    @Override
    public final boolean isOnline() {
        return state != 1 && state != 7;
    }

    @Override
    public final String getStatusText() {
        return password;
    }

    /**
     * For "a@b|Nick" login becomes "a@b" and the candidate nickname "Nick"; without '|' the whole
     * value serves as both. The nickname is only taken when none is set yet.
     */
    @Override
    public final void setDisplayName(String value) {
        // The value may carry a nickname after '|': "jid|nickname".
        int separatorPos = value.indexOf((int) '|');
        String jid;
        if (separatorPos > -1) {
            String rest = value.substring(separatorPos + 1);
            jid = value.substring(0, separatorPos);
            value = rest;
        } else {
            jid = value;
        }
        login = jid;
        if (this.nickname.length() == 0) {
            this.nickname = value;
        }
        extraData = "";
    }

    @Override
    public final void setStatusMessage(String password) {
        this.password = password;
    }

    @Override
    public final void writeHistory(DataOutputStream out) throws IOException {
        // The count comes first so readHistory knows how many entries follow.
        out.writeInt(contacts.size());
        for (Contact contact : (ArrayList<Contact>) contacts) {
            JabberContactEntry entry = (JabberContactEntry) contact;
            // writeUTF cannot write null, so missing strings are stored as empty ones.
            out.writeUTF(entry.address == null ? "" : entry.address);
            out.writeUTF(entry.name == null ? "" : entry.name);
            out.writeUTF(entry.avatarUrl == null ? "" : entry.avatarUrl);
            out.writeUTF(entry.statusText);
            Properties options = new Properties();
            contact.saveProperties(options);
            SettingsManager.writeProperties(options, out);
        }
    }

    @Override
    public final void readHistory(DataInputStream stream, int streamVersion, int contactCount) throws IOException {
        if (storedVersion == FORMAT_VERSION) {
            // Streams of version 0 carry no count of their own and use the caller's contactCount;
            // newer streams read it here.
            int count = streamVersion == 0 ? contactCount : stream.readInt();
            while (count-- > 0) {
                RosterItem rosterItem = new RosterItem();
                rosterItem.jid = stream.readUTF();
                rosterItem.name = stream.readUTF();
                rosterItem.group = stream.readUTF();
                JabberContactEntry contact = new JabberContactEntry(rosterItem, this);
                contact.statusText = stream.readUTF();
                // Per-contact properties exist only in streams of version 10 or later.
                if (streamVersion >= 10) {
                    Properties options = new Properties();
                    SettingsManager.readProperties(options, stream);
                    contact.loadProperties(options);
                }
                contacts.add(contact);
            }
        }
    }

    @Override
    public final void setAvatarPath(String avatarPath) {
    }

    @Override
    public final boolean isConnecting() {
        return state == 7;
    }

    @Override
    public final void setMood(int mood) {
        // The requested status is kept for applyPendingStatus once connected; if a connection
        // already exists, connect does nothing.
        pendingStatus = mood;
        connect();
    }

    public static void noop() {

    }

    @Override
    public final void onAttached() {
        if (reconnector == null) reconnector = new KeepAliveTimer(this);
    }

    @Override
    public final void loadFromFile(File file) {
    }

    @Override
    public final void onConnectionFailed() {
    }

    @Override
    public final boolean isVisible() {
        // True only while a reconnector exists and reports itself active.
        return reconnector != null && reconnector.isActive();
    }

    /**
     * Writes the account's statistics fields into the packet.
     */
    @Override
    public final void readFromBuffer(DataBuffer packet) {
        // One scratch buffer is reused; reset() after each write keeps every tagged payload down
        // to its own single string.
        DataBuffer tmp = new DataBuffer();
        tmp.writeString(AppStats.getStatGuid(PreferenceManager.getDefaultSharedPreferences(appContext)));
        MrimPacketWriter.writeIntWithPayload(packet, 44, tmp);
        tmp.reset();
        tmp.writeString(login);
        MrimPacketWriter.writeIntWithPayload(packet, 49, tmp);
        tmp.reset();
        String appName = "Jabber";
        // Plain accounts report the base name; service types 2 and 3 append their own suffix.
        if (serviceType == 2) appName += "_odkl";
        else if (serviceType == 3) appName += "_vk";
        tmp.writeString(appName);
        MrimPacketWriter.writeIntWithPayload(packet, 50, tmp);
        tmp.reset();
        MrimPacketWriter.writeIntPair(packet, 51, pendingCount);
        MrimPacketWriter.writeIntPair(packet, 52, sentMessages);
        MrimPacketWriter.writeIntPair(packet, 53, receivedMessages);
    }

    @Override
    public final void reset() {
        sentMessages = 0;
        receivedMessages = 0;
        pendingCount = 0;
    }

    @Override
    public final int getStatus() {
        return pendingStatus;
    }

    @Override
    public final void setProtocolState(int newStatus) {
        // Also moves the account's sort order, so the list position follows the requested status.
        pendingStatus = newStatus;
        setSortOrder(newStatus);
    }

    @Override
    public final Bitmap getStatusIcon() {
        // Icon and title follow the current state, not the pending status, so they change only
        // once the status is applied.
        Bitmap bitmap = ((BitmapDrawable) appContext.getResources().getDrawable(findStatusByCode(state).iconRes)).getBitmap();
        return bitmap;
    }

    public final int getIconResId() {
        return findStatusByCode(state).iconRes;
    }

    @Override
    public final String getDescription() {
        String status = appContext.getString(findStatusByCode(state).titleRes);
        return status;
    }

    @Override
    public final Contact createContact(String address, String name, boolean sign) {
        return null;
    }

    /**
     * Reached after a connection succeeds: the pending status becomes current, is saved and sent,
     * and the reconnector is suspended.
     */
    public final void applyPendingStatus() {
        state = pendingStatus;
        AgentRuntime.imService.saveAccountState(this, state);
        connection.sendPresence(pendingStatus);
        if (reconnector != null) reconnector.suspend();
    }

    public final void addGroup(JabberContactItem newGroup) {
        rawContacts.add(newGroup);
    }

    public final void onContactAdded(JabberContactEntry entry) {
        // Subscriptions use the bare address without resource; while offline nothing is sent.
        if (connection != null) connection.sendSubscription(JabberConnection.stripResource(entry.address), true);
    }

    public final void onContactRemoved(JabberContactEntry entry) {
        if (connection != null) connection.sendSubscription(JabberConnection.stripResource(entry.address), false);
    }

    /**
     * Messages from senders not in the contact list are dropped. A positive chatState only updates
     * the typing flag; otherwise a body becomes a stored chat message.
     */
    public final void handleMessage(MessagePacket msg) {
        if (msg.sender != null) {
            String sender2 = JabberConnection.stripResource(msg.sender);
            JabberContactEntry contact = (JabberContactEntry) findByKey(sender2);
            if (contact != null) {
                if (msg.chatState > 0) {
                    // Only chatState 26 counts as typing; any other positive value clears the
                    // flag.
                    boolean typing = msg.chatState == 26;
                    contact.setOpened(typing);
                    AgentRuntime.imService.notifyContactEvent(contact);
                } else if (msg.body != null) {
                    receivedMessages++;
                    if (contact.isOpened()) contact.setOpened(false);
                    ContactListNode chat = AgentRuntime.imService.createMessage(3, getLogin(), sender2);
                    // An existing chat is looked up first, and a new one is created only when none
                    // exists.
                    if (chat == null) chat = AgentRuntime.imService.createChatMessage(3, getLogin(), sender2);
                    if (chat != null) {
                        JabberMessage histMsg = new JabberMessage(1, msg.body, System.currentTimeMillis());
                        // The constructor stamps local time, which is then replaced by the
                        // packet's timestamp.
                        histMsg.timestamp = msg.timestamp;
                        chat.joinGroup(histMsg);
                        chat.lock();
                        AgentRuntime.imService.onChatMessageResult(chat, histMsg, true);
                    }
                }
            }
        }
    }

    final void onDisconnected(ConnectionResult code) {
        // The account goes offline first, so the handlers below see a disconnected account.
        setEnabled(true);

        // Only the first failure after a success is acted on; later disconnects leave the latched
        // code and the reconnector alone.
        if (connectionState == ConnectionResult.SUCCESS) {
            connectionState = code;
            if (code == ConnectionResult.AUTORIZATION_FAILED) {
                AgentRuntime.imService.onLoginInvalid(this);
            } else if (code == ConnectionResult.CONNECTION_FAILED) {
                AgentRuntime.imService.onConnectFailed(this);
            } else syncReconnector();
        }
    }

    public final int getServiceType() {
        return serviceType;
    }

    String getDomain() {
        return groupName;
    }

    /**
     * The show value is matched against status names, and code 2 is used when nothing matches,
     * including a missing show; the old position is passed on so the list can re-sort.
     */
    public final void handleContactUpdate(PresencePacket update) {
        if (update.from == null) return;
        JabberContactEntry contact = (JabberContactEntry) findByKey(JabberConnection.stripResource(update.from));
        if (contact != null) {
            int oldPos = contact.getPosition();
            int code = 2;
            for (StatusInfo status : getStatuses()) {
                if (status.name.equals(update.show)) {
                    code = status.code;
                    break;
                }
            }
            contact.applyStatus(update, code);
            AgentRuntime.imService.onContactStatusChanged(contact, oldPos, contact.getPosition());
        }
    }

    public StatusInfo[] getStatuses() {
        return statuses;
    }

    /**
     * Static fields are filled before the activity starts so it can read them on creation; if
     * starting fails, false is returned and no vCard is requested.
     */
    private boolean openVCard(JabberContactEntry contact) {
        boolean result = true;
        try {
            JabberVCardActivity.contact = contact;
            JabberVCardActivity.vcard = null;
            Intent i = new Intent(appContext, JabberVCardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(i);
        } catch (Throwable ignored) {
            result = false;
        }

        if (result) {
            if (isOnline()) {
                setContactOnline(contact, true);
            }
        }

        return result;
    }

    /**
     * Only when online: records the check time and asks for the vCard, with the extra flag set for
     * service type 3. Returns whether a request was sent.
     */
    public final boolean setContactOnline(JabberContactEntry contact, boolean forceReload) {
        final boolean started;
        if (isOnline()) {
            contact.setLastCheck(forceReload, System.currentTimeMillis());
            connection.requestVCard(contact.address, serviceType == 3);
            started = true;
        } else started = false;
        return started;
    }

    public final void handleVCard(VCardPacket vcard) {
        final JabberContactEntry contact = (JabberContactEntry) findByKey(JabberConnection.stripResource(vcard.from));
        // Packets the contact entry does not consume as an avatar go to an open vCard screen, if
        // there is one.
        if (contact == null || !contact.onAvatarLoaded(vcard))
            if (JabberVCardActivity.instance != null) {
                JabberVCardActivity.vcard = vcard;
                JabberVCardActivity.instance.showVCard(vcard);
                for (MessageText text : (ArrayList<MessageText>) JabberVCardActivity.contact.history) {
                    connection.sendMessage(text.value);
                }
            }
    }

    public static void dispatchUpdate(VersionInfoPacket version) {
        if (JabberVCardActivity.instance != null)
            JabberVCardActivity.instance.showVersionInfo(version);
    }

    /**
     * Each menu item uses its string resource as the action id, which onMenuAction switches on.
     * Details are offered when online or for service types 2 and 3; history is always offered.
     */
    public final void buildContextMenu(JabberContactEntry contact, ContextMenuAdapter menu) {
        if (AgentRuntime.imService.hasMatchingChat(contact))
            menu.addItem(R.string.contact_list_close_chat,
                    R.drawable.ic_close_chat,
                    R.string.contact_list_close_chat);
        if (isOnline() || serviceType == 2 || serviceType == 3)
            menu.addItem(R.string.contact_list_contact_details,
                    R.drawable.ic_contact_info,
                    R.string.contact_list_contact_details);
        menu.addItem(R.string.contact_list_history,
                R.drawable.ic_contact_history,
                R.string.contact_list_history);
    }

    public final void onMenuAction(JabberContactEntry contact, int actionId) {
        switch (actionId) {
            case R.string.contact_list_contact_details:
                openVCard(contact);
                break;
            case R.string.contact_list_close_chat:
                AgentRuntime.imService.updateMessage(AgentRuntime.imService.createMessage(3, getLogin(), contact.getId()));
                break;
            case R.string.contact_list_history:
                Intent intent = new Intent(appContext, JabberChatHistory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("profileid", getLogin())
                        .putExtra("contactid", contact.getId());
                appContext.startActivity(intent);
                break;
        }
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Does nothing until a reconnector exists: a recorded failure resumes it, and SUCCESS stops
     * it.
     */
    private void syncReconnector() {
        if (reconnector != null) {
            if (connectionState == ConnectionResult.SUCCESS)
                reconnector.stop();
            else reconnector.resume();
        }
    }

    public final void incrementPending() {
        ++pendingCount;
    }

}
