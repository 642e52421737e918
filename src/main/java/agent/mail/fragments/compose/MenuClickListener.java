/*
 * Runs the main menu choices that consumeKey offers on the list screens.
 */
package agent.mail.fragments.compose;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.activities.preferences.MainPreferencesActivity;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;
import android.content.Intent;

class MenuClickListener implements DialogInterface.OnClickListener {
	final BaseMailFragment owner;
	final ContextMenuAdapter menuAdapter;
		
	MenuClickListener(BaseMailFragment owner, ContextMenuAdapter menuAdapter) {
		this.owner = owner;
		this.menuAdapter = menuAdapter;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A negative value is a dialog button, not a list row, so it is ignored.
		if (which < 0) {
			return;
		}
		// Item ids are the string resource ids given to addItem, so they match the case labels.
		switch ((int) menuAdapter.getItemId(which)) {
		case R.string.contactlistmenu_settings:
			Intent i = new Intent();
			// Settings opens the preferences activity.
			i.setClass(owner.getActivity(), MainPreferencesActivity.class);
			owner.startActivity(i);
			break;
		case R.string.contactlistmenu_about:
			// About asks the activity for dialog 1 and Quit for dialog 2.
			owner.getActivity2().createDialog(1);
			break;
		case R.string.contactlistmenu_quit:
			owner.getActivity2().createDialog(2);
			break;
		}
	}
}
