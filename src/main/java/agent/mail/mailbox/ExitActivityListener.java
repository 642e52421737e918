/*
 * Dialog button handler that closes the compose activity by calling finish when clicked.
 */
package agent.mail.mailbox;

import android.content.DialogInterface;

class ExitActivityListener implements DialogInterface.OnClickListener {
    final CreateNewMailActivity activity;

    ExitActivityListener(CreateNewMailActivity owner) {
    	activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }
}
