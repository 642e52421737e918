/*
 * Dialog click handler with an empty onClick; the stored fragment is unused by it.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	IgnoreClickListener(ContactListFragment ctx) {
		fragment = ctx;
	}
	public void onClick(DialogInterface dialog, int button) {
		// do nothing
	}
}
