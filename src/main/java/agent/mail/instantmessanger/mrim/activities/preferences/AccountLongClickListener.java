/*
 * Handles a long press on an accounts-list row. It leaves wizard mode, gives haptic feedback and
 * shows the edit/delete menu. Returning true consumes the press, so no plain click follows.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import android.view.View;
import android.widget.AdapterView;

class AccountLongClickListener implements AdapterView.OnItemLongClickListener
{
	final AccountManagementActivity activity;

	AccountLongClickListener(AccountManagementActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterview, View view, int item, long l)
	{
		activity.startWizard = false;
		view.performHapticFeedback(0);
		activity.showItemMenu(item);
		return true;
	}
}
