/*
 * Lets the MENU key close the history context-menu dialog, using a counter kept on the history
 * screen.
 */
package agent.mail.instantmessanger.icq.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener
{
    final ICQChatHistory history;

    MenuKeyListener( ICQChatHistory history )
    {
        super();
        this.history = history;
    }

    @Override
    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
    {
        // The counter rises on every MENU key event, down or up, because of the post-increment.
        // The dialog closes only when the value before the increment was above 0. Other keys are
        // passed on.
        if ( (keyCode == KeyEvent.KEYCODE_MENU) && (history.contextMenuState++ > 0) )
        {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
