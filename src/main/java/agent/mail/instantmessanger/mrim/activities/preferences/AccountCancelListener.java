/*
 * Dialog button handler whose click only cancels the clicked dialog, which also runs that dialog's
 * cancel listener if one is set.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import android.content.DialogInterface;

class AccountCancelListener implements DialogInterface.OnClickListener {
	
	final AccountManagementActivity activity;

	AccountCancelListener(AccountManagementActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
