/*
 * Uses the clicked index to pick from the type-1 accounts, so the dialog list must follow that
 * list's order. It stores the pick as pendingAccount and opens dialog 5.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Account;

import android.content.DialogInterface;

class SelectContactListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	SelectContactListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.pendingAccount = (Account) fragment.getIMService().getAccountsOfType(1).get(which);
		fragment.createDialog(5);
	}
}
