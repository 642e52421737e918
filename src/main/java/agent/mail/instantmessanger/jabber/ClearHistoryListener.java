/*
 * Handles the confirm button of the clear-history dialog: it deletes the contact's history through
 * the service, empties the list and reloads it.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;

import android.content.DialogInterface;
import android.widget.ListView;

class ClearHistoryListener implements DialogInterface.OnClickListener {
	final JabberChatHistory history;
    /**
     * Click on "clear" in the clear history dialog.
     */
	ClearHistoryListener(JabberChatHistory jabberchathistory)
	{
		history = jabberchathistory;
	}

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    	
    	history.service.deleteContact(history.contact);
        ((ListView)history.findViewById(R.id.mrim_history_list)).setAdapter(null);
        history.loadHistoryList();
        dialog.dismiss();
    }
}
