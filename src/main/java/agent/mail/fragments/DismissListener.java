/*
 * When the dialog is dismissed, by any means, asks the fragment's activity to exit the
 * application.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
	final ContactListFragment fragment;

	DismissListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onDismiss(DialogInterface dialogInterface) {
		fragment.getActivity2().exitApplication();
	}
}
