/*
 * Closes the dialog it is attached to when any of its buttons is clicked; the stored activity is
 * not used.
 */
package agent.mail.instantmessanger.jabber;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    
    final JabberChatActivity activity;
    
    DismissDialogListener(JabberChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
