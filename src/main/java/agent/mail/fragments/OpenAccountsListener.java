/*
 * Opens AccountManagementActivity with only the showadddialog extra set to true.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;

import android.content.DialogInterface;
import android.content.Intent;

class OpenAccountsListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	OpenAccountsListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    Intent intent = new Intent();
	    intent.setClass(fragment.getActivity(), AccountManagementActivity.class);
	    intent.putExtra("showadddialog", true);
	    fragment.startActivity(intent);
	}
}
