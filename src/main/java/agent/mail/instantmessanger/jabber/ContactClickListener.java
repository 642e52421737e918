/*
 * Resends a message when its view is tapped: the view's tag holds a MessageView whose own tag is
 * the JabberMessage whose text is sent again.
 */
package agent.mail.instantmessanger.jabber;

import android.view.View;

class ContactClickListener implements View.OnClickListener {
	final JabberChatActivity activity;

	ContactClickListener(JabberChatActivity new_a)
	{
		activity = new_a;
	}

	@Override
	public void onClick(View v) {
		MessageView message_view = (MessageView)v.getTag();
		JabberMessage message = (JabberMessage) message_view.getTag();
		activity.sendMessage(message.text);
	}
}
