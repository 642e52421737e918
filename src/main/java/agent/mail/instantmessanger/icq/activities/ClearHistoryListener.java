/*
 * Handles confirmation of the clear-history dialog. It calls deleteContact on the history screen's
 * service for its contact, detaches the adapter from the history list, reloads the history and
 * closes the dialog.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.R;

import android.content.DialogInterface;
import android.widget.ListView;

class ClearHistoryListener implements DialogInterface.OnClickListener
{
    final ICQChatHistory history;

    ClearHistoryListener( ICQChatHistory history )
    {
        super();
        this.history = history;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        history.service.deleteContact( history.contact );
        ( ( ListView ) history.findViewById( R.id.mrim_history_list ) ).setAdapter( null );
        history.loadHistory();
        dialog.dismiss();
    }
}
