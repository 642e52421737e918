/*
 * The add button leaves wizard mode and resets wizardStep to 0, so advanceWizard stays idle on
 * later messages, then shows the type picker.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import android.view.View;

class AddAccountClickListener implements View.OnClickListener
{
	final AccountManagementActivity activity;

	AddAccountClickListener(AccountManagementActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.startWizard = false;
		activity.wizardStep = 0;
		activity.showDialog(1);
	}
}
