/*
 * Resets queueBusy to false before processing the fragment's event queue, so processEventQueue
 * runs with the flag already cleared.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class ClearHistoryListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	ClearHistoryListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.queueBusy = false;
		fragment.processEventQueue();
	}
}
