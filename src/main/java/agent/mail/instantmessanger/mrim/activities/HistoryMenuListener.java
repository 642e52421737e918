/*
 * Context menu handler for the history screen: maps the tapped position to the adapter's item id
 * and, for the delete-history entry, opens dialog 2 on the history activity; the menu closes in
 * every case.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.R;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;

class HistoryMenuListener implements DialogInterface.OnClickListener {

    final ContextMenuAdapter adapter;
    final MrimChatHistory history;

    HistoryMenuListener(MrimChatHistory history, ContextMenuAdapter adapter) {
        this.history = history;
        this.adapter = adapter;
    }

	public void onClick(DialogInterface dialog, int position) {
		// Negative positions skip the command lookup but still dismiss.
		if (position >= 0) {
			long command = this.adapter.getItemId(position);
			switch ((int) command) {
			case R.string.history_delete_history:
				// confirm-delete dialog
				history.showDialog(2);
				break;
			}
		}
		dialog.dismiss();
	}
}
