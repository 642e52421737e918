/*
 * Counts a contact removal on the pending auth contact's account, then continues the fragment's
 * event queue.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class RemoveContactListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	RemoveContactListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    fragment.pendingAuthContact.getAccount().countContactRemove();
	    fragment.processEventQueue();
	}
}
