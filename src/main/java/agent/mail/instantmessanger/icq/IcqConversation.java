/*
 * Keeps a conversation with one contact: a rolling list of its most recent messages, plus a map
 * from message id to message for the subset that can be looked up. The contact id and title are
 * captured at construction, and getContact resolves the id through the account on every call.
 * Online state depends on whether the account's active direct connection matches this contact.
 */
package agent.mail.instantmessanger.icq;

import agent.mail.R;
import agent.mail.instantmessanger.HistoryRecord;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.icq.filetransfer.DirectConnection;

import java.util.Hashtable;
import java.util.Vector;

public class IcqConversation extends ContactListNode
{
	private IcqAccount account;
	private String contactId;
	private String name;
	private Vector messages;
	private Hashtable messagesById;

    public IcqConversation(IcqAccount account, IcqContact icqcontact)
	{
		super();
		this.account = account;
		this.contactId = icqcontact.getId();
		this.name = icqcontact.getTitle();
		this.messages = new Vector();
		this.messagesById = new Hashtable();
    }

    @Override
    public final Contact getContact() {
        return account.findContact(contactId);
    }

    @Override
    public final Account getAccount() {
        return account;
    }

    @Override
    public final int getKind() {
        return 2;
    }

    public final String getTitle() {
        return name;
    }

	/**
	 * Returns the live vector, not a copy; callers that change it bypass the 30-message trim and
	 * the id index.
	 */
	public final synchronized Vector getMessages() {
        return messages;
    }

	@Override
	public final String getLabel() {
        return contactId;
	}

	@Override
	public final String getKey() {
        return account.getLogin();
	}

	public final String getAccountId() {
        return account.getLogin();
	}

	@Override
	public final void onGroupAttached(HistoryRecord historyrecord) {
		if(historyrecord == null) {
            return;
        }

        IcqMessage messagerecord = (IcqMessage)historyrecord;
        messages.addElement(messagerecord);

		// Only the last 30 messages are kept
		int len = messages.size();
        // Removing one element per call holds the cap only because every append through here trims
        // at once; insertMessage adds without trimming.
        if(len > 30) {
            IcqMessage oldestMessage = (IcqMessage)messages.elementAt(0);
            if(messagesById.containsKey(oldestMessage.getMessageId())) {
                messagesById.remove(Long.valueOf(oldestMessage.getMessageId()));
            }
            messages.removeElementAt(0);
        }

        // Only type-2 messages that are neither formatted nor highlighted are indexed; IcqMessage
        // marks every other type formatted at construction.
        if(messagerecord.getType() != 2 || messagerecord.isFormatted() || messagerecord.isHighlighted()) {
            return;
        } else {
            messagesById.put(new Long(messagerecord.getMessageId()), messagerecord);
            return;
        }
	}

	public final void removeMessageById(long l) {
		messagesById.remove(new Long(l));
	}

	public final IcqMessage getMessageById(long l) {
        return (IcqMessage)messagesById.get(new Long(l));
	}

	public final void removeMessage(IcqMessage messagerecord) {
		messages.remove(messagerecord);
	}

	public final int getMessageCount() {
		return messages.size();
	}

	public final void insertMessage(HistoryRecord historyrecord) {
		if(historyrecord == null) {
            return;
        }
		// Accepts only records whose getSize is 2, which IcqMessage always returns, and puts them
		// at the front without trimming or indexing by id.
		if(historyrecord.getSize() != 2) {
            return;
        } else {
            messages.insertElementAt((IcqMessage)historyrecord, 0);
            return;
        }
	}

	@Override
	public final boolean isOnline()
	{
		DirectConnection transfer = account.getActiveDirectConnection();
        boolean flag;
        if(getCount() > 0 && transfer != null && transfer.getContactId().equals(contactId) && transfer.getState() == 9)
			flag = true;
        else
			flag = false;
		return flag;
	}

	@Override
	public final int getPriority()
	{
		// Shows the files icon while a matching direct connection is active, otherwise the
		// incoming-message icon.
		return !isOnline() ? R.drawable.ic_message_incoming_ava : R.drawable.ic_files_ava;
	}
}
