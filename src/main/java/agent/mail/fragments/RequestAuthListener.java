/*
 * When the service is connected, calls setMood(2) on the first account of type 1 and swallows any
 * RuntimeException. If no such account exists, nothing happens.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Account;

import android.content.DialogInterface;

import java.io.IOException;
import java.util.ArrayList;

class RequestAuthListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	RequestAuthListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    if (fragment.isServiceConnected()) {
	      ArrayList<Account> contactList = fragment.getIMService().getAccountsOfType(1);
	      if (contactList.size() > 0) {
	        try {
				((Account)contactList.get(0)).setMood(2);
			} catch (RuntimeException e) {
			}
	      }
	    }
	}
}
