/*
 * Handles the answer to the invalid login dialog and opens the account settings for the contact.
 */
package agent.mail.fragments.compose;

import agent.mail.instantmessanger.Account;
import agent.mail.util.TaskCallback;

class InvalidLoginCallback extends TaskCallback {
	final BaseMailFragment owner;
	final Account contact;
	
	InvalidLoginCallback(BaseMailFragment owner, Account contact) {
		this.owner = owner;
		this.contact = contact;
	}
	
	@Override
	public final int onUpdate(Object volue, Object data) {
		// The value is the pressed button's id, and -1 is the positive button; any other button
		// does nothing, and 0 is always returned.
		int result = ((Integer)volue).intValue();
		switch (result) {
		// positive button
		case -1:
			owner.getActivity2().openAccountSettings(contact);
			break;
		default:
			break;
		}
		return 0;
	}
}
