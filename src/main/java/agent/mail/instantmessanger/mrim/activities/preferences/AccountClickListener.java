/*
 * Opens the edit dialog when a row of the accounts list is tapped. It takes the account at the
 * tapped position from the activity's adapter and passes along that account's protocol type.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.instantmessanger.Account;

import android.view.View;
import android.widget.AdapterView;

class AccountClickListener implements AdapterView.OnItemClickListener
{
	final AccountManagementActivity activity;

	AccountClickListener(AccountManagementActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int item, long l)
	{
		Account profile = (Account) activity.accountsAdapter.getItem(item);
		activity.showEditDialog(profile.getProtocolType(), profile);
	}
}
