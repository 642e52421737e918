/*
 * Acts on the choice made in the two-entry menu from showItemMenu. Index 0 opens the edit dialog
 * for the captured profile. Index 1 shows a confirmation naming the profile and hands deletion to
 * DeleteConfirmCallback, which reads this object's activity and position.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.R;
import agent.mail.instantmessanger.Account;
import agent.mail.util.Dialogs;
import agent.mail.util.TaskCallback;

import android.widget.ArrayAdapter;

class AccountMenuCallback extends TaskCallback
{
	final AccountManagementActivity activity;
	final Account profile;
	final ArrayAdapter adapter;
	final int position;

	AccountMenuCallback(AccountManagementActivity activity, Account profile, ArrayAdapter adapter, int position)
	{
		super();
		this.activity = activity;
		this.profile = profile;
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final int onUpdate(Object selected, Object data)
	{
		int idx = ((Integer) selected).intValue();
		// Negative indices are ignored, and so is any index other than 0 or 1. The return value is
		// 0 in every case.
		if(idx >= 0)
			switch(idx)
			{
			case 0:
				activity.currentProfile = profile;
				activity.showEditDialog(profile.getProtocolType(), profile);
				break;

			case 1:
				Dialogs.showConfirmDialog(adapter.getContext(), activity.getString(R.string.profile_management_delete_confirmation, new Object[] { profile.getDisplayName() }), null,
						new DeleteConfirmCallback(this));
				break;
			}
		return 0;
	}
}
