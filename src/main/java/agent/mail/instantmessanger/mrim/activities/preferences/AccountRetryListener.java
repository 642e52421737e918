/*
 * Dialog button handler that sets the account wizard's step to 9 before calling advanceWizard, so
 * the wizard goes on from that step.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import android.content.DialogInterface;

class AccountRetryListener implements DialogInterface.OnClickListener {

	final AccountManagementActivity activity;

	AccountRetryListener(AccountManagementActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.wizardStep = 9;
		activity.advanceWizard();
	}
}
