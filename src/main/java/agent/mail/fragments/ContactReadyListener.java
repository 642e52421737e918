/*
 * Callback that opens dialog 420 once the account is reported ready; the account argument itself
 * is not used.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Account;

class ContactReadyListener implements ContactCallback {
	final ContactListFragment fragment;

	ContactReadyListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public final void onContactReady(Account contact2) {
		fragment.createDialog(420);
	}
}
