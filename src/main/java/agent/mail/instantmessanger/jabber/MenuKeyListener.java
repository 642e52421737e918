/*
 * Dismisses a dialog on a MENU key event once the chat history's shared menuState counter is above
 * zero. Each MENU event increments the counter, so an event that finds it at zero leaves the
 * dialog open and returns false.
 */
package agent.mail.instantmessanger.jabber;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {

	final JabberChatHistory history;
	
	MenuKeyListener(JabberChatHistory history) {
		this.history = history;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
			if (history.menuState++ > 0) {
				dialog.dismiss();
				return true;
			}
		return false;
	}

}
