/*
 * When an event view is clicked, removes that event from the chat session and sends the event's
 * title as message text.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.instantmessanger.mrim.MrimEvent;

import android.view.View;

/**
 * Click listener for event views; passes the event to the chat session
 *
 */
class ContactSelectClickListener implements View.OnClickListener {
    final MrimChatActivity activity;

    ContactSelectClickListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // The clicked view's tag must be a MessageView whose own tag is the MrimEvent; any other
        // tag makes a cast throw.
        MessageView v = (MessageView) view.getTag();
        MrimEvent event = (MrimEvent) v.getTag();
        activity.chatSession.removeMessage(event);
        MrimChatActivity.sendMessageText(activity, event.getTitle());
    }
}
