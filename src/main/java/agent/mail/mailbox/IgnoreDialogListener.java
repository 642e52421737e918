/*
 * Dialog click handler for the compose activity whose onClick is empty.
 */
package agent.mail.mailbox;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {
    final CreateNewMailActivity activity;

    IgnoreDialogListener(CreateNewMailActivity owner) {
    	activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
