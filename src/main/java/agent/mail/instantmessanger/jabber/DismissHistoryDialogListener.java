/*
 * Closes the history dialog it is attached to on a button click; the stored history screen is not
 * used.
 */
package agent.mail.instantmessanger.jabber;

import android.content.DialogInterface;

class DismissHistoryDialogListener implements DialogInterface.OnClickListener {
	final JabberChatHistory history;
	
	DismissHistoryDialogListener(JabberChatHistory jabberchathistory)
	{
		history = jabberchathistory;
	}

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
