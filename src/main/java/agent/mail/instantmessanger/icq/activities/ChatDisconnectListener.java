/*
 * Dialog button that asks the chat's profile to connect. Nothing happens without a profile, and a
 * RuntimeException thrown by connect is swallowed so the dialog callback returns normally.
 */
package agent.mail.instantmessanger.icq.activities;

import android.content.DialogInterface;

import java.io.IOException;

class ChatDisconnectListener implements android.content.DialogInterface.OnClickListener {
    final ICQChatActivity activity;
    
    ChatDisconnectListener(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.icqProfile != null) {
            try {
                activity.icqProfile.connect();
            } 
            catch (RuntimeException e) {
            }
        }
    }
}
