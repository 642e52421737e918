/*
 * Click handler that opens account management in wizard mode with the add dialog shown at once,
 * through the "showadddialog" and "aswizard" extras.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;

import android.content.Intent;
import android.view.View;

class AddAccountClickListener2 implements View.OnClickListener {

	final ContactsListFragmentActivity activity;

	AddAccountClickListener2(ContactsListFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, AccountManagementActivity.class);
		intent.putExtra("showadddialog", true);
		intent.putExtra("aswizard", true);
		activity.startActivity(intent);
	}
}
