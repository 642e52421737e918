/*
 * Dialog key listener returning true for the Menu key so it is consumed, and false for all others
 * so they proceed normally.
 */
package agent.mail.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyIgnoreListener implements DialogInterface.OnKeyListener {
	final ContactListFragment fragment;

	MenuKeyIgnoreListener(ContactListFragment ctx) {
		fragment = ctx;
	}
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		
		return false;
	}
}
