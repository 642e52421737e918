/*
 * Dialog click handler whose onClick does nothing; the stored fragment is never read.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	CloseClickListener(ContactListFragment ctx) {
		fragment = ctx;
	}
	
	public void onClick(DialogInterface dialog, int button) {
		// do nothing
	}
	
}
