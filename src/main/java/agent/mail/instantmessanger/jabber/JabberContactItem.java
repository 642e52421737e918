/*
 * Represents a roster group for a Jabber account; it passes name, account and status to
 * ContactItem and writes nothing to the stream when serialized.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;

import java.io.DataOutputStream;

public class JabberContactItem extends ContactItem {

	public JabberContactItem(String name, Account account, int status) {
		super(name, account, status);
	}

	@Override
	public final void writeTo(DataOutputStream stream) {
	}	
	
}
