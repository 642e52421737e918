/*
 * Handles choices from the contact-list menu dialog by mapping the clicked row to its adapter item
 * id, which is a string resource id. Settings opens the preferences screen, while about and quit
 * ask the activity to create dialogs 1 and 2. Negative indexes and other ids are ignored.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.activities.preferences.MainPreferencesActivity;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;
import android.content.Intent;

class MenuItemClickListener implements DialogInterface.OnClickListener {

	final ContactsListFragmentActivity activity;
	final ContextMenuAdapter adapter;

	MenuItemClickListener(ContactsListFragmentActivity activity, ContextMenuAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int index) {
		if (index >= 0) {
			int itemId = (int) adapter.getItemId(index);

			switch (itemId) {
			case R.string.contactlistmenu_settings:
				Intent settingsIntent = new Intent(activity, MainPreferencesActivity.class);
				activity.startActivity(settingsIntent);
				break;

			case R.string.contactlistmenu_about:
				activity.createDialog(1);
				break;

			case R.string.contactlistmenu_quit:
				activity.createDialog(2);
				break;

			default:
				break;
			}
		}
	}
}
