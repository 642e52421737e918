/*
 * Holds one messaging account's contact list and the behaviour each protocol subclass must supply.
 * Contacts are kept twice: in the ordered contacts list and in contactsByKey, keyed by contact id.
 * Groups are kept in rawContacts. addContact, removeContact, clearContacts and updateContacts keep
 * the list and the map in step. Persistence uses a tagged format: writeTo puts the protocol type
 * first, and readContact uses that tag to pick the subclass reader. Unread counts and online flags
 * come from the shared AgentRuntime.imService.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem2;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.jabber.JabberAccount;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.search.SavedSearchProfile;
import agent.mail.util.DataBuffer;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public abstract class Account extends ContactListItem2 {
    private static final String TAG = Account.class.getSimpleName();
    protected boolean checked;
    protected String groupName;
    protected int groupId;
    public SavedSearchProfile searchInfo;
    protected int sortOrder;
    /**
     * Bumped by incrementChanges and read by getChangeCount; nothing in this class resets it.
     */
    private int changeCounter;
    protected ArrayList<Contact> contacts;
    /**
     * Maps contact id to Contact; a second contact with the same id replaces the first here, while
     * both stay in contacts.
     */
    protected HashMap contactsByKey;
    /**
     * Group items that contacts point at through their menuItem; findGroup searches this list by
     * item id.
     */
    protected ArrayList<ContactItem> rawContacts;
    protected boolean expanded;
    public boolean updated;

    public Account() {
        super(0);
        contacts = new ArrayList();
        contactsByKey = new HashMap();
        rawContacts = new ArrayList();
        // Accounts start expanded; toggleExpanded flips this flag.
        expanded = true;
        updated = false;
    }

    /**
     * Empties the contact list, the groups and the id map together, so none of them keeps entries
     * the others have lost.
     */
    public final void clearContacts() {
        contacts.clear();
        rawContacts.clear();
        contactsByKey.clear();
    }

    @Override
    public final int getItemType() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        // Two accounts are equal when protocol type and login match; the login comparison is case
        // sensitive, unlike isSameContact.
        return obj != null && obj instanceof Account ? ((Account) obj).getProtocolType() == getProtocolType() && ((Account) obj).getLogin().equals(getLogin()) : false;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals for every pair of accounts, whatever their logins.
        return 0;
    }

    public abstract String getLogin();

    public abstract boolean isOnline();

    public abstract String getStatusText();

    public abstract boolean isVisible();

    public abstract void onConnectionFailed();

    public abstract boolean isConnecting();

    public abstract void reset();

    public abstract int getStatus();

    public abstract Bitmap getStatusIcon();

    public abstract String getDescription();

    @Override
    public final void writeTo(DataOutputStream stream) throws IOException {
        // The type tag must come first, because readContact reads it before anything else to
        // choose the subclass reader.
        stream.writeInt(getProtocolType());
        writeBody(stream);
    }

    protected abstract void writeBody(DataOutputStream stream) throws IOException;

    public static final Account readContact(boolean flag, int index, DataInputStream stream) throws IOException {
        Account contact;
        // Tag 1 goes to MrimAccount, 2 to IcqAccount and 3 to JabberAccount; any other tag yields
        // null, and the body after it is left unread in the stream.
        switch (stream.readInt()) {
            case 1:
                contact = MrimAccount.readAccount(flag, index, stream);
                break;
            case 2:
                contact = IcqAccount.read(flag, index, stream);
                break;
            case 3:
                contact = JabberAccount.load(stream);
                break;
            default:
                contact = null;
                break;
        }

        return contact;
    }

    public abstract void connect();

    @Override
    public void saveProperties(Properties props) {
        super.saveProperties(props);
    }

    @Override
    public void loadProperties(Properties props) {
        super.loadProperties(props);
    }

    public final void setChecked(boolean checked1) {
        checked = checked1;
    }

    public final boolean isChecked() {
        return checked;
    }

    public abstract void disconnect();

    @Override
    public final boolean isContact() {
        return false;
    }

    @Override
    public final String getExtraText() {
        return null;
    }

    public abstract int getProtocolType();

    public abstract String getNickname();

    public abstract void setDisplayName(String s);

    public final String getGroupName() {
        return groupName;
    }

    public final int getGroupId() {
        return groupId;
    }

    public Contact findByKey(String key) {
        // Returns null when no contact was added under this id.
        return (Contact) contactsByKey.get(key);
    }

    public final void toggleExpanded() {
        expanded = !expanded;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public void requestUpdate() {
    }

    public final ArrayList getContacts() {
        return contacts;
    }

    public final ArrayList getRawContacts() {
        return rawContacts;
    }

    public final ContactItem findGroup(int id) {
        return ContactItem.findById(rawContacts, id);
    }

    /**
     * Subclasses build, from the new group list, the group that updateContacts assigns to
     * carried-over contacts.
     */
    protected abstract ContactItem createGroup(ArrayList arraylist);

    public final ArrayList getContactsInGroup(ContactItem group) {
        ArrayList result = new ArrayList();
        // A null group gives an empty list; contacts without a menuItem are skipped, and
        // membership is decided by equal item ids rather than by object identity.
        if (group != null) {
            Iterator it = contacts.iterator();

            while (it.hasNext()) {
                Contact c = (Contact) it.next();
                if (c.menuItem != null && c.menuItem.getItemId() == group.getItemId()) {
                    result.add(c);
                }
            }
        }

        return result;
    }

    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final boolean usesSpecialProtocol() {
        return isSpecialProtocol(getProtocolType());
    }

    public static boolean isSpecialProtocol(int flags) {
        // Protocol types 3, 4 and 5 count as special; getDisplayName uses the nickname for them.
        return flags == 3 || flags == 4 || flags == 5;
    }

    public abstract void setStatusMessage(String s);

    public abstract void setEnabled(boolean flag);

    public abstract void setMood(int i);

    public abstract void setAvatarPath(String s);

    public abstract void loadFromFile(File file);

    public abstract void readFromBuffer(DataBuffer dataBuffer);

    public abstract void setProtocolState(int i);

    public final String getDisplayName() {
        // For example, an account of type 3 shows getNickname(), while one of type 1 or 2 shows
        // its login.
        return isSpecialProtocol(getProtocolType()) ? getNickname() : getLogin();
    }

    public abstract void onAttached();

    public abstract Contact createContact(String s, String s1, boolean flag);

    public final void updateContacts(ArrayList newContacts, ArrayList newGroups) {
        // Replaces the contact list with newContacts and newGroups and keeps state from the old
        // list; the caller's newContacts is modified. Old contacts that support voice and are
        // absent from the new list are carried into newContacts under this group, so they survive
        // the refresh.
        ContactItem itemUnfiled = createGroup(newGroups);
        Iterator it = contacts.iterator();

        Contact k;
        while (it.hasNext()) {
            k = (Contact) it.next();
            if (k.supportsVoice() && !newContacts.contains(k)) {
                k.menuItem = itemUnfiled;
                newContacts.add(k);
            }
        }

        // This snapshot must be taken before clearContacts empties the lists; only contacts for
        // which canInvite() is false are remembered, keyed by id.
        HashMap origContacts = new HashMap();
        it = contacts.iterator();

        while (it.hasNext()) {
            k = (Contact) it.next();
            if (!k.canInvite()) {
                origContacts.put(k.getId(), k);
            }
        }

        // From here the list, the map and the groups are rebuilt only from the new data.
        clearContacts();
        rawContacts.addAll(newGroups);
        it = newContacts.iterator();

        while (it.hasNext()) {
            Contact c2 = (Contact) it.next();
            // Each new contact must have a non-null menuItem; it is re-pointed at the group in the
            // new rawContacts with the same item id, so contacts do not keep old group objects.
            c2.menuItem = findGroup(c2.menuItem.getItemId());
            addContact(c2);
            // A contact whose id matches a remembered old contact takes over that contact's state
            // through copyStateFrom.
            Contact c1 = (Contact) origContacts.get(c2.getId());
            if (c1 != null) {
                c2.copyStateFrom(c1);
            }
        }

        origContacts.clear();
        // The service may not exist yet; when it does, online flags are refreshed after the
        // rebuild.
        if (AgentRuntime.imService != null) {
            AgentRuntime.imService.updateContactOnlineFlags();
        }

    }

    /**
     * Both structures are updated together, so findByKey and getContacts stay consistent.
     */
    protected final void addContact(Contact contact) {
        contacts.add(contact);
        contactsByKey.put(contact.getId(), contact);
    }

    protected final void removeContact(Contact client) {
        contacts.remove(client);
        contactsByKey.remove(client.getId());
    }

    public final void deleteContact(Contact contact) {
        removeContact(contact);
    }

    public final Bitmap getIcon() {
        return getStatusIcon();
    }

    /**
     * Sums getCount() over the chat nodes the service reports for this account; for example, chats
     * with 3 and 2 unread give 5, and no chats give 0. AgentRuntime.imService must be set before
     * calling.
     */
    public final synchronized int getUnreadCount() {
        int result = 0;
        ArrayList activities = AgentRuntime.imService.getChatsOf(this);
        if (activities != null && !activities.isEmpty()) {
            result = 0;
            Iterator it = activities.iterator();

            while (it.hasNext()) {
                ContactListNode activity = (ContactListNode) it.next();
                result += activity.getCount();
            }
        }

        return result;
    }

    public final void incrementChanges() {
        ++changeCounter;
    }

    public final int getChangeCount() {
        return changeCounter;
    }

    public abstract void readHistory(DataInputStream stream, int version, int count) throws IOException;

    public abstract void writeHistory(DataOutputStream stream) throws IOException;

    public boolean isSameContact(Contact contact) {
        // A contact matches this account when its flags equal the protocol type and its id equals
        // the login, ignoring case.
        return contact.getFlags() == getProtocolType() && contact.getId().equalsIgnoreCase(getLogin());
    }

    public abstract HistoryRecord createHistoryItem(Contact contact, String s);
}
