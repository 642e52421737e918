/*
 * Cancelling the add-another-account question calls cancelAddAccount, which in wizard mode opens
 * the contacts list and finishes the activity.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import android.content.DialogInterface;

class AddOneMoreCancelListener implements DialogInterface.OnCancelListener
{
	final AccountManagementActivity activity;

	AddOneMoreCancelListener(AccountManagementActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.cancelAddAccount();
	}
}
