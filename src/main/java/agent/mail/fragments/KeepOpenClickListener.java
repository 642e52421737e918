/*
 * Dialog click handler whose onClick has no effect; it only holds the fragment.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class KeepOpenClickListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	KeepOpenClickListener(ContactListFragment ctx) {
		fragment = ctx;
	}
	
	public void onClick(DialogInterface dialog, int button) {
		// do nothing
	}
	
}
