/*
 * Continues the fragment's event queue on click; no other pending state is changed.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	DismissDialogListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.processEventQueue();
	}
}
