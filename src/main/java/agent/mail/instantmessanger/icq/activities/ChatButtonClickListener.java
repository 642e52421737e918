/*
 * Routes clicks from the chat screen's send and file-transfer buttons to the activity by view id;
 * an id that matches no branch is ignored.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.R;

import android.view.View;

class ChatButtonClickListener implements View.OnClickListener {
    final ICQChatActivity activity;
    
    ChatButtonClickListener(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button_send_message) {
            activity.onSendPressed();
        }
        else if (id == R.id.file_transfer_send_cancel || id == R.id.file_transfer_send_cancel_with_try) {
            activity.cancelFileSending();
        }
        else if (id == R.id.file_transfer_send_try_again) {
        }
        else 
        if (id == R.id.file_transfer_recv_accept) {
            activity.startFileReceive();
        }
        else if (id == R.id.file_transfer_recv_decline) {
            activity.abortFileReceive();
        }
        else if (id == R.id.file_transfer_recv_cancel) {
            activity.declineIncomingFile();
        }
        else if (id == R.id.file_transfer_recv_open_yes) {
            activity.openFileBrowser();
        }
        else if (id == R.id.file_transfer_recv_open_no) {
            // Answering no to the open prompt only hides the receive controls, while yes opens the
            // file browser instead.
            activity.hideReceiveControls();
        }
    }
}
