package agent.mail.fragments;

import android.content.DialogInterface;

/**
 * "A new version is available": opens the application's page to update it.
 */
class NotifyUpdateListener implements DialogInterface.OnClickListener {

	final ContactListFragment fragment;

	NotifyUpdateListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.getActivity2().performUpdateAction();
		fragment.queueBusy = false;
		fragment.processEventQueue();
	}
}
