/*
 * One click handler shared by the chat screen's buttons. It dispatches on the clicked view's
 * resource id to the matching message-send or file-transfer action of MrimChatActivity.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.R;

import android.view.View;

/**
 * Click listener for chat buttons
 *
 */
class ChatButtonClickListener implements View.OnClickListener {
    final MrimChatActivity activity;

    ChatButtonClickListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // An id not listed below falls through every branch, and the click is ignored.
        int id = view.getId();
        if (id == R.id.button_send_message) {
            // Sending a message goes through a static helper that takes the activity, unlike the
            // instance methods used for file transfer.
            MrimChatActivity.sendMessage(activity);
        } else if ((id == R.id.file_transfer_send_cancel) || (id == R.id.file_transfer_send_cancel_with_try)) {
            activity.cancelFileSend();
        } else if (id == R.id.file_transfer_send_try_again) {
            activity.retryFileSend();
        } else if (id == R.id.file_transfer_recv_accept) {
            activity.acceptFileReceive();
        } else if (id == R.id.file_transfer_recv_decline) {
            activity.declineFileReceive();
        } else if (id == R.id.file_transfer_recv_cancel) {
            activity.cancelFileReceive();
        } else if (id == R.id.file_transfer_recv_open_yes) {
            activity.openFileBrowser();
        } else if (id == R.id.file_transfer_recv_open_no) {
            activity.hideFileReceive();
        }
    }
}
