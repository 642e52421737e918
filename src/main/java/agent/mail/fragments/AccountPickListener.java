/*
 * Dialog click handler that takes the account at the clicked position, stores it as the fragment's
 * pendingAccount and hands that same account to the callback's onContactReady.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Account;

import android.content.DialogInterface;

import java.util.ArrayList;

class AccountPickListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final ContactCallback picker;
	/**
	 * Raw list indexed by the dialog position; the element at any clicked index must be an Account
	 * or the cast fails.
	 */
	final ArrayList accounts;
	
	AccountPickListener(ContactListFragment ctx, ContactCallback ccb, ArrayList accs) {
		fragment = ctx;
		picker = ccb;
		accounts = accs;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Get account and confirm.
		fragment.pendingAccount = (Account) accounts.get(which);
		picker.onContactReady (fragment.pendingAccount);
	}

	
}
