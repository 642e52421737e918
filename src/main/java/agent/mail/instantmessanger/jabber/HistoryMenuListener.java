/*
 * Handles a choice in the history context menu: the clicked position is turned into an item id
 * from the menu adapter, and the delete-history item opens dialog 2.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;

class HistoryMenuListener implements android.content.DialogInterface.OnClickListener {
	final JabberChatHistory history;
	final ContextMenuAdapter menuAdapter;
	/**
	 * Handles a click on an item of the history menu.
	 */
	
	HistoryMenuListener(JabberChatHistory jabberchathistory, ContextMenuAdapter contextmenuadapter)
	{
		history = jabberchathistory;
		menuAdapter = contextmenuadapter;
	}

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Negative values are skipped, since Android passes its dialog button constants as
        // negative numbers rather than list positions.
        if(whichButton >= 0) {
            switch((int)menuAdapter.getItemId(whichButton)) {
                case R.string.history_delete_history:
                	history.showDialog(2);
                    break;
            }
        }
        // Runs for every click, whatever the choice, so the menu always closes.
        dialog.dismiss();
    }
}
