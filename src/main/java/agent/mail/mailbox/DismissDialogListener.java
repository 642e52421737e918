/*
 * Dialog click handler for the compose activity with an empty onClick, so the button does nothing
 * of its own.
 */
package agent.mail.mailbox;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final CreateNewMailActivity activity;

    DismissDialogListener(CreateNewMailActivity owner) {
    	activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
