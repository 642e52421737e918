/*
 * Dialog key handler that lets the first Menu press through but dismisses the dialog and consumes
 * later presses, counting them in history.pendingMenu.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {
	
	final MrimChatHistory history;

	MenuKeyListener(MrimChatHistory history) {
		this.history = history;
	}
	
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (history.pendingMenu++ > 0) {
				dialog.dismiss();
				return true;
			}
		}
		return false;
	}

}
