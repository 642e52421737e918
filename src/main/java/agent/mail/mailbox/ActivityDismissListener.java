/*
 * Dialog click handler tied to the compose activity whose onClick is empty, so the button adds no
 * action of its own.
 */
package agent.mail.mailbox;

import android.content.DialogInterface;

class ActivityDismissListener implements DialogInterface.OnClickListener {
    final CreateNewMailActivity activity;

    ActivityDismissListener(CreateNewMailActivity owner) {
    	activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
