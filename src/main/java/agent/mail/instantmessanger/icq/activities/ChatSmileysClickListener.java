/*
 * Opens the smiley picker for a result; request code 1 identifies the answer in the activity's
 * onActivityResult, distinct from the code 2 used for the file browser.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.instantmessanger.mrim.activities.smileys.IMSmilesSelectActivity;

import android.content.Intent;
import android.view.View;

class ChatSmileysClickListener implements View.OnClickListener {
    final ICQChatActivity activity;
    
    ChatSmileysClickListener(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, IMSmilesSelectActivity.class);
        activity.startActivityForResult(intent, 1);
    }
}
