package agent.mail.fragments;

import android.content.DialogInterface;

/**
 * "This version must be updated": opens the application's page to update it.
 */
class ForceUpdateListener implements DialogInterface.OnClickListener {

	final ContactListFragment fragment;

	ForceUpdateListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.getActivity2().performUpdateAction();
	}
}
