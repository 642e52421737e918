/*
 * On cancel of the dialog, clears fragment.pendingAccount so no previously chosen account stays
 * pending.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final ContactListFragment fragment;

	DialogCancelListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onCancel(DialogInterface dialog) {
		fragment.pendingAccount = null;
	}
}
