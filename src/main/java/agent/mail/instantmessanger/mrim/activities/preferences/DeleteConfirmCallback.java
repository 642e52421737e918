/*
 * Deletes the account once the user confirms the dialog opened by AccountMenuCallback, using that
 * callback's row position.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.R;
import agent.mail.util.TaskCallback;

class DeleteConfirmCallback extends TaskCallback
{
	final AccountMenuCallback menu;

	DeleteConfirmCallback(AccountMenuCallback menu)
	{
		super();
		this.menu = menu;
	}

	@Override
	public final int onUpdate(Object button, Object data)
	{
		// Only button -1 deletes; any other button leaves the account untouched.
		if(((Integer) button).intValue() == -1)
		{
			menu.activity.deleteAccount(menu.position);
			menu.activity.loadingIndicator.show(R.string.add_account_dialog_please_wait);
		}
		return 0;
	}
}
