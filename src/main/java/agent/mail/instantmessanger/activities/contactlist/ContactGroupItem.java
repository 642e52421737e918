package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.ContactItem;

import java.io.DataOutputStream;

/**
 * A group of the contact list that belongs to no account, such as "Opened chats"; it is never saved.
 */
public class ContactGroupItem extends ContactItem {

	public ContactGroupItem(String name) {
		super(name, null, -1);
	}

	@Override
	public final void writeTo(DataOutputStream stream) {
	}
}
