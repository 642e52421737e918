/*
 * Opens the smiley picker for a result with request code 1, so the chosen smiley arrives in the
 * activity's result callback under that code.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.instantmessanger.mrim.activities.smileys.IMSmilesSelectActivity;

import android.content.Intent;
import android.view.View;

/**
 * Someone click the smiley button.
 */
class SmileClickListener implements View.OnClickListener {
    
    final JabberChatActivity activity;
    
    SmileClickListener(JabberChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        Intent intent = new Intent(activity, IMSmilesSelectActivity.class);
        activity.startActivityForResult(intent, 1);
    }
}
