package agent.mail.fragments;

import agent.mail.instantmessanger.Contact2;

import android.content.DialogInterface;

class SelectContactListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	SelectContactListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.pendingAccount = (Contact2) fragment.getIMService().getAccountsOfType(1).get(which);
		fragment.createDialog(5);
	}
}
