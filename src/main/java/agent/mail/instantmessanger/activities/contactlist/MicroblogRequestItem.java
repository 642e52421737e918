package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.Contact;

/**
 * Alert of type 8: a microblog request from a contact.
 */
public class MicroblogRequestItem extends ContactListItem {

	private final Contact contact;

	public MicroblogRequestItem(Contact contact, String message) {
		super(8, message);
		this.contact = contact;
	}

	public final Contact getContact() {
		return contact;
	}
}
