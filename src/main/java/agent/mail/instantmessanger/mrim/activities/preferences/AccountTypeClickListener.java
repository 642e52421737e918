/*
 * Turns a choice in the account-type picker into an add dialog. The picked row's item id, set as
 * the account type in onCreateDialog, selects the layout. A negative index only dismisses the
 * picker.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;

class AccountTypeClickListener implements android.content.DialogInterface.OnClickListener
{
	final AccountManagementActivity activity;
	final ContextMenuAdapter typeAdapter;

	AccountTypeClickListener(AccountManagementActivity activity, ContextMenuAdapter typeAdapter)
	{
		this.activity = activity;
		this.typeAdapter = typeAdapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(which >= 0)
			activity.showEditDialog((int) typeAdapter.getItemId(which), null);
		dialog.dismiss();
	}
}
