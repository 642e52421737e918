/*
 * Dialog button handler that calls deleteContact on the history screen's service for its contact,
 * detaches the list adapter, reloads the history and then closes the dialog.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.R;

import android.content.DialogInterface;
import android.widget.ListView;

class ClearHistoryListener implements DialogInterface.OnClickListener {
    final MrimChatHistory history;

    ClearHistoryListener(MrimChatHistory history) {
        this.history = history;
    }

    public void onClick(DialogInterface dialog, int btnId) {
		history.service.deleteContact(history.contact);
		ListView list = (ListView) history.findViewById(R.id.mrim_history_list);
		list.setAdapter(null);
		history.loadHistory();
		dialog.dismiss();
	}
}
