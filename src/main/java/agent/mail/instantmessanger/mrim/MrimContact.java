/*
 * Contact-list node for one contact of an account. It keeps a history of at most 30 events, plus
 * an index of some of them keyed by their priority value. onGroupAttached is the entry point for
 * new records: it merges runs of rank-3 timed events, appends others, trims the oldest entries
 * past 30, and updates the unread flag. The contact itself is looked up from the account by key on
 * each call, and isOnline and getPriority depend on the account's active file receiver.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.R;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.HistoryRecord;
import agent.mail.instantmessanger.mrim.filetransfer.FileReceiver;

import java.util.Hashtable;
import java.util.Vector;

public class MrimContact extends ContactListNode {
    private MrimAccount account;

    /**
     * Only the key is kept, and getContact resolves it through the account on every call.
     */
    private String contactKey;
    private String title;

    private Vector messages;
    /**
     * Maps an Integer priority value to its event. An entry is added only for type-2 events that
     * are neither unread nor flagged.
     */
    private Hashtable messagesById;
    private boolean hasUnread;

    public MrimContact(MrimAccount account, Contact contact) {
        this.account = account;
        this.contactKey = contact.getId();
        this.title = contact.getTitle();
        this.messages = new Vector();
        this.messagesById = new Hashtable();
    }

    @Override
    public final Contact getContact() {
        return account.findByKey(contactKey);
    }

    @Override
    public final Account getAccount() {
        return account;
    }

    @Override
    public final int getKind() {
        return 1;
    }

    public final String getTitle() {
        return title;
    }

    public final synchronized Vector getMessages() {
        return messages;
    }

    @Override
    public final String getLabel() {
        return contactKey;
    }

    @Override
    public final String getKey() {
        // Returns the account login, while getLabel returns the contact key.
        return account.getLogin();
    }

    public final String getOwnerName() {
        return account.getNickname();
    }

    @Override
    public final void onGroupAttached(HistoryRecord record) {
        if (record == null) {
            return;
        }
        MrimEvent event = (MrimEvent) record;
        if (event.getKind() == 4) {
        	 boolean hasChanged;
            MrimTimedEvent timedEvent = (MrimTimedEvent) event;
            // consecutive phase events are merged into the last one
            if (timedEvent.getRank() == 3
                    && messages.size() > 0) {
                MrimEvent last = (MrimEvent) messages.lastElement();
                hasChanged = false;
                if (last.getKind() == 4) {
                    MrimTimedEvent timedLast = (MrimTimedEvent) last;
                    if (timedLast.getRank() == 3) {
                        hasChanged = true;
                        timedLast.setPhase(timedLast.getPhase() + 1);
                        timedLast.setTimestamp(timedEvent.getTimestamp());
                    }
                }
            }
            else {
                hasChanged = false;
            }
            // Only an unmerged event is stored. Trimming drops the oldest from the front until 30
            // remain and removes each dropped event's index entry too.
            if (!hasChanged) {
                messages.addElement(timedEvent);
                while (messages.size() > 30) {
                    MrimEvent removedEvent = (MrimEvent) messages.elementAt(0);
                    // The priority is autoboxed, so the lookup matches the Integer keys stored
                    // below.
                    if (this.messagesById.containsKey(removedEvent.getPriority())) {
                        this.messagesById.remove(new Integer(removedEvent.getPriority()));
                    }
                    messages.removeElementAt(0);
                }
            }
        } else {
        	 // An event with a null title is not added to the list, but it still goes through the
        	 // index and unread checks below.
        	 if (event.getTitle() != null) {
             messages.addElement(event);
             while (messages.size() > 30) {
                 removeMessageById(((MrimEvent) messages.elementAt(0)).getPriority());
                 messages.removeElementAt(0);
             } }
			if (event.getType() == 2
					&& !event.isUnread() && !event.isFlagged()) {
				messagesById.put(new Integer(event.getPriority()), event);
			}
			// A hidden event sets the unread flag only when getCount() is 1, and any event that is
			// not hidden clears it.
			if (event.isHidden()) {
				if (getCount() == 1) {
					this.hasUnread = true;
				}
			} else {
				this.hasUnread = false;
			}
        }
    }

    public final void removeMessageById(int messageId) {
        messagesById.remove(new Integer(messageId));
    }

    public final MrimEvent getMessageById(int messageId) {
        return (MrimEvent) messagesById.get(new Integer(messageId));
    }

    public final void removeMessage(MrimEvent event) {
        messages.remove(event);
    }

    public final int getMessageCount() {
        return messages.size();
    }

    /**
     * Inserts at the front only when the record's size is 1. The event is not indexed here, and no
     * trim to 30 is applied.
     */
    public final void prependMessage(HistoryRecord record) {
        if (record == null) {
            return;
        }
        if (record.getSize() == 1) {
            messages.insertElementAt((MrimEvent) record, 0);
        }
    }

    public final boolean hasUnreadFlag() {
        return this.hasUnread;
    }

    @Override
    public final int getPriority() {
        // The priority is a drawable id. The online icon takes precedence over the unread one,
        // which takes precedence over the default.
        int priority = R.drawable.ic_message_incoming_ava;
        if (isOnline()) {
            priority = R.drawable.ic_files_ava;
        } else if (hasUnread) {
            priority = R.drawable.ic_message_blogostatus_ava;
        }
        return priority;
    }

    @Override
    public final boolean isOnline() {
        FileReceiver runtime = account.getActiveFileReceiver();
        // True only when the node count is positive and the account's active receiver exists,
        // belongs to this contact key, and is in state 9.
        return getCount() > 0 && runtime != null
                && runtime.getContactId().equals(this.contactKey)
                && runtime.getState() == 9;
    }

    @Override
    public final void activate() {
        // Opening the contact clears its unread flag after the base activation runs.
        super.activate();
        this.hasUnread = false;
    }
}
