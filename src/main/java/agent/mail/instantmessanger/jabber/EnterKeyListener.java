/*
 * Sends the typed message when Enter is pressed in the input view, reusing the same path as the
 * send button.
 */
package agent.mail.instantmessanger.jabber;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements android.view.View.OnKeyListener {
	
	final JabberChatActivity activity;
	
	EnterKeyListener(JabberChatActivity new_a)
	{
		activity = new_a;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Acting only on ACTION_DOWN sends once per press; returning true consumes the key so the
		// view does not also handle it.
		if (keyCode == KeyEvent.KEYCODE_ENTER &&
                keyEvent.getAction() == KeyEvent.ACTION_DOWN)
        {
            activity.sendClick();
            return true;
        } else
        	return false;
	}
};
