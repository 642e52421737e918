/*
 * Watches the edit dialog's password field. Once the user empties it, it applies the setting-based
 * input type and detaches itself, so this happens at most once per attachment.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordWatcher implements TextWatcher
{
	final AccountManagementActivity activity;

	PasswordWatcher(AccountManagementActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if(activity.passwordEdit != null)
		{
			// Only the emptied state matters; the other two callbacks do nothing.
			if(s.length() == 0)
			{
				activity.passwordEdit.setInputType(activity.getPasswordInputType());
				activity.passwordEdit.removeTextChangedListener(activity.passwordWatcher);
			}
		}
	}
}
