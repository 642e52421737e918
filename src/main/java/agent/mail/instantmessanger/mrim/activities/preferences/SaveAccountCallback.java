/*
 * Links the edit dialog's button to saveAccount. The account type given to the constructor comes
 * back as data, and button -1 means save while any other value cancels.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.util.TaskCallback;

class SaveAccountCallback extends TaskCallback
{
	final AccountManagementActivity activity;

	SaveAccountCallback(AccountManagementActivity activity, Object accountType)
	{
		super(accountType);
		this.activity = activity;
	}

	@Override
	public final int onUpdate(Object button, Object accountType)
	{
		activity.saveAccount(((Integer) button).intValue() == -1, ((Integer) accountType).intValue());
		return 0;
	}
}
