/*
 * Dialog listener that closes the dialog and takes no other action for any button id; the activity
 * reference is kept but unused.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.content.DialogInterface;

/**
 * Dismiss dialog (without action)
 *
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final MrimChatActivity activity;

    DismissClickListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
    }
}
