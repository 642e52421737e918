/*
 * Cancelling the account-type picker calls cancelAddAccount, which ends the activity only in
 * wizard mode and otherwise does nothing.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import android.content.DialogInterface;

class AccountTypeCancelListener implements DialogInterface.OnCancelListener
{
	final AccountManagementActivity activity;

	AccountTypeCancelListener(AccountManagementActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.cancelAddAccount();
	}
}
