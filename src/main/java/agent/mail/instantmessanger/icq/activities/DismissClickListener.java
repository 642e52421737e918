/*
 * Closes the dialog it is attached to and does nothing else, whichever button was pressed.
 */
package agent.mail.instantmessanger.icq.activities;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final ICQChatHistory history;

    DismissClickListener( ICQChatHistory history )
    {
        super();
        this.history = history;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }
}
