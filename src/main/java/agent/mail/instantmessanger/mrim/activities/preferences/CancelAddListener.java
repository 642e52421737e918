/*
 * Cancelling an add or edit dialog calls cancelAddAccount. Outside wizard mode, this has no effect
 * beyond closing the dialog.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import android.content.DialogInterface;

class CancelAddListener implements DialogInterface.OnCancelListener
{
	final AccountManagementActivity activity;

	CancelAddListener(AccountManagementActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.cancelAddAccount();
	}
}
