/*
 * Dialog click handler that asks the fragment's IM service to pause its accounts, whichever button
 * was pressed.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class DisconnectClickListener2 implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	DisconnectClickListener2(ContactListFragment ctx) {
		fragment = ctx;
	}
	
	public void onClick(DialogInterface dialog, int button) {
		fragment.getIMService().pauseAccounts();
	}
	
}
