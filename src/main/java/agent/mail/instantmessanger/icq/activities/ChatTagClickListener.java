/*
 * Resends a chat message from its row. The clicked view's tag is the row view, and that view's own
 * tag is the message; the old message is removed from the conversation, and then its text is sent
 * again.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.instantmessanger.icq.IcqMessage;

import android.view.View;

class ChatTagClickListener implements View.OnClickListener {
    final ICQChatActivity activity;
    
    ChatTagClickListener(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChatMessageView2 messageView = (ChatMessageView2)v.getTag();
        IcqMessage message = (IcqMessage)messageView.getTag();
        activity.chatSession.removeMessage(message);
        activity.sendMessage(message.getText());
    }
}
