/*
 * Dialog button handler that opens account management in wizard mode with the "offerOkVk" extra
 * set instead of "showadddialog". Which button was pressed is ignored.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;

import android.content.DialogInterface;
import android.content.Intent;

class AddAccountWizardListener implements DialogInterface.OnClickListener {

	final ContactsListFragmentActivity activity;

	AddAccountWizardListener(ContactsListFragmentActivity activity) {
		this.activity = activity;
	}

	// OnClickListener
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, AccountManagementActivity.class);
		intent.putExtra("offerOkVk", true);
		intent.putExtra("aswizard", true);
		activity.startActivity(intent);
	}
}
