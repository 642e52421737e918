/*
 * Continues the fragment's event queue when the button is clicked, without touching any pending
 * state.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	CancelClickListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    fragment.processEventQueue();
	}
}
