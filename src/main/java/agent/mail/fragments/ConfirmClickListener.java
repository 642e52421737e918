/*
 * Dialog button handler that exits the whole application through the activity, whichever button
 * was pressed.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

	final ContactsListFragmentActivity activity;

	ConfirmClickListener(ContactsListFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.exitApplication();
	}
}
