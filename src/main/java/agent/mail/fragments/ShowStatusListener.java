/*
 * Asks the fragment's activity to open account settings for fragment.pendingContact.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class ShowStatusListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	ShowStatusListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.getActivity2().openAccountSettings(fragment.pendingContact);
	}
}
