/*
 * Dialog click handler that does nothing when clicked; the stored fragment reference goes unread.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	DialogDismissListener(ContactListFragment ctx) {
		fragment = ctx;
	}
	
	public void onClick(DialogInterface dialog, int button) {
		// do nothing
	}
	
}
