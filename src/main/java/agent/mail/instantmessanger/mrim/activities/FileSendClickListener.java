/*
 * Click handler for event views. When the profile is online it stores the clicked event's sequence
 * in activity.replyStatus and shows dialog 3; otherwise it shows dialog 5.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.instantmessanger.mrim.MrimEvent;

import android.view.View;

/**
 * Click listener that remembers the clicked event and shows a dialog for it
 *
 */
class FileSendClickListener implements View.OnClickListener {
    final MrimChatActivity activity;

    FileSendClickListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (activity.profile.isOnline()) {
            // The tag chain must be MessageView, then MrimEvent, as in the other event click
            // listeners, or a cast throws.
            MessageView v = (MessageView) view.getTag();
            MrimEvent event = (MrimEvent) v.getTag();
            // The sequence is stored before showDialog, so it is already set when the dialog
            // opens.
            activity.replyStatus = event.getSequence();
            activity.showDialog(3);
        } else {
            activity.showDialog(5);
        }
    }
}
