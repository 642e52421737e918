/*
 * Opens the smiley picker for a result with request code 1. The activity's onActivityResult
 * receives the pick under that code.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.instantmessanger.mrim.activities.smileys.IMSmilesSelectActivity;

import android.content.Intent;
import android.view.View;

class SmileysClickListener implements View.OnClickListener {
    final MrimChatActivity activity;

    SmileysClickListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // show smile selection activity
        Intent smilesIntent = new Intent(activity, IMSmilesSelectActivity.class);
        activity.startActivityForResult(smilesIntent, 1);
    }
}
