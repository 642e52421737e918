/*
 * Dialog button listener that only dismisses the dialog; onClick never uses the held activity
 * reference.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.content.DialogInterface;

/**
 * Click listener that dismisses the dialog
 *
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final MrimChatActivity activity;

    CancelClickListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    /**
     * The button id is ignored, so any button wired to this listener closes the dialog.
     */
    public void onClick(DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
    }
}
