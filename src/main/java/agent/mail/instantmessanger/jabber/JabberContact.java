/*
 * Wraps a chat partner as a contact-list node that pairs the Jabber account with one roster entry
 * and owns the message list shown in the chat. Records handed to onGroupAttached are appended to
 * that list, which ChatAdapter reads directly.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.HistoryRecord;
import agent.mail.instantmessanger.IMServiceApi;

import android.content.Context;

import java.util.Vector;

public class JabberContact extends ContactListNode {

	JabberAccount connection;
	JabberContactEntry contact;
	Vector items;
	Context context;
	IMServiceApi host;

	public JabberContact(IMServiceApi host, Account connection, Contact contact, Context context) {
		this.items = new Vector();
		this.connection = (JabberAccount) connection;
		this.contact = (JabberContactEntry) contact;
		this.context = context;
		this.host = host;
	}

	@Override
	public final int getKind() {
		return 3;
	}

	@Override
	public final Account getAccount() {
		return connection;
	}

	@Override
	public final String getKey() {
		// The key is the account login, so every node of one account shares the same key.
		return connection.getLogin();
	}

	@Override
	public final Contact getContact() {
		return contact;
	}

	@Override
	public final String getLabel() {
		return contact.getId();
	}

	@Override
	public final void onGroupAttached(HistoryRecord item) {
		// Because of the cast, a record that is not a JabberMessage throws ClassCastException here
		// instead of entering the list.
		items.add((JabberMessage) item);
	}
	
	@Override
	public final boolean isOnline() {
		// Always reports offline, whatever the roster entry's own state.
		return false;
	}	
	
	@Override
	public final int getPriority() {
		return R.drawable.ic_message_incoming_ava;
	}
	
}
