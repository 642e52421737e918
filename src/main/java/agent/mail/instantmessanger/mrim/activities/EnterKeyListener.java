/*
 * Key handler that sends the chat message when Enter goes down and consumes that event; Enter
 * releases and all other keys pass through.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

	final MrimChatActivity activity;
	
	EnterKeyListener(MrimChatActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_ENTER)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.activity.onSendMessageClick();
			return true;
		}
		return false;
	}

}
