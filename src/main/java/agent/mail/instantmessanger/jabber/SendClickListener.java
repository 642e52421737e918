/*
 * Sends the typed message when the send button is clicked; clicks from any other view id do
 * nothing.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;

import android.view.View;

class SendClickListener implements View.OnClickListener {
	
	final JabberChatActivity activity;
	
	SendClickListener(JabberChatActivity new_a)
	{
		activity = new_a;
	}

	// Send message button click
	@Override
	public void onClick(final View view) {
		int id = view.getId();
		switch (id) {
    		case R.id.button_send_message: {
    			activity.sendClick();
    			break;
    		}
    	}
	}
}
