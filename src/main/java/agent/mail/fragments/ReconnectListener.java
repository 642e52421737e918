/*
 * On click, asks the IM service to reconnect disconnected accounts when the service is connected;
 * otherwise does nothing.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class ReconnectListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	ReconnectListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    if (fragment.isServiceConnected()) {
	      fragment.getIMService().reconnectDisconnected();
	    }
	}
}
