/*
 * Dialog click handler with an empty body; the stored fragment is never used.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class NoActionClickListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	
	NoActionClickListener(ContactListFragment ctx) {
		fragment = ctx;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
	
}
