/*
 * Dialog click handler for the compose activity whose onClick performs no action.
 */
package agent.mail.mailbox;

import android.content.DialogInterface;

class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {
    final CreateNewMailActivity activity;

    NoOpDialogListener(CreateNewMailActivity owner) {
    	activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
