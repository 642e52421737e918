package agent.mail.fragments;

import agent.mail.instantmessanger.Contact2;

class ContactReadyListener implements ContactCallback {
	final ContactListFragment fragment;

	ContactReadyListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public final void onContactReady(Contact2 contact2) {
		fragment.createDialog(420);
	}
}
