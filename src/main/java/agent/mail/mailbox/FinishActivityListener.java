/*
 * Dialog button handler whose click ends the compose activity through finish.
 */
package agent.mail.mailbox;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final CreateNewMailActivity activity;

    FinishActivityListener(CreateNewMailActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.finish();
    }
}
