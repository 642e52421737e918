/*
 * Selects the whole password on the first focus after an edit dialog is built, so typing replaces
 * the filled-in password. Later focus changes leave the selection alone until showEditDialog sets
 * the flag again.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import android.view.View;

class PasswordFocusListener implements android.view.View.OnFocusChangeListener
{
	final AccountManagementActivity activity;

	PasswordFocusListener(AccountManagementActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View view, boolean gainFocus)
	{
		if(gainFocus && activity.selectPasswordOnFocus)
		{
			activity.passwordEdit.selectAll();
			activity.selectPasswordOnFocus = false;
		}
	}
}
