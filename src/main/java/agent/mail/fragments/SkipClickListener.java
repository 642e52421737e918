/*
 * Dialog click handler that ignores every click; the fragment it stores is not read.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class SkipClickListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	SkipClickListener(ContactListFragment ctx) {
		fragment = ctx;
	}
	
	public void onClick(DialogInterface dialog, int button) {
		// do nothing
	}
	
}
