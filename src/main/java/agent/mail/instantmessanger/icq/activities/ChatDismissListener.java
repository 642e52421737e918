/*
 * Closes the dialog on any button press and makes no call on the chat activity.
 */
package agent.mail.instantmessanger.icq.activities;

import android.content.DialogInterface;

class ChatDismissListener implements android.content.DialogInterface.OnClickListener {
    final ICQChatActivity activity;
    
    ChatDismissListener(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
