/*
 * Maps a selection in the history context menu to an action. The ContextMenuAdapter's item id for
 * the chosen row is a string resource id, and deleting history opens dialog 2.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.R;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;

class HistoryMenuClickListener implements DialogInterface.OnClickListener
{
    final ContextMenuAdapter items;
    final ICQChatHistory history;

    HistoryMenuClickListener( ICQChatHistory history, ContextMenuAdapter items )
    {
        super();
        this.history = history;
        this.items = items;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        // Dialog buttons report negative values, so only list rows are looked up in the adapter.
        if ( which >= 0 )
        {
            switch ( ( int ) items.getItemId( which ) )
            {
                case R.string.history_delete_history:
                    history.showDialog( 2 );
                    break;
            }
        }
        // The dialog is dismissed for every choice, including rows with no matching action.
        dialog.dismiss();
    }
}
