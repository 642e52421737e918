/*
 * Closes the dialog it is attached to when its button is clicked; the stored activity is not used
 * by the click.
 */
package agent.mail.instantmessanger.jabber;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    
    final JabberChatActivity activity;
    
    CancelDialogListener(JabberChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
