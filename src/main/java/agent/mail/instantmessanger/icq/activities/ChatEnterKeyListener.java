/*
 * Turns a hardware Enter press in the chat input into a send request on the owning activity.
 */
package agent.mail.instantmessanger.icq.activities;

import android.view.KeyEvent;
import android.view.View;

class ChatEnterKeyListener implements View.OnKeyListener
{
    final ICQChatActivity activity;
    
    private ChatEnterKeyListener( ICQChatActivity activity )
    {
        super();
        this.activity = activity;
    }

    // Package-visible entry point used by ICQChatActivity
    ChatEnterKeyListener( ICQChatActivity activity, byte unused )
    {
        this( activity );
    }
    
    @Override
    public boolean onKey( View view, int keyCode, KeyEvent event )
    {
        // Only the key-down half of Enter sends, so one press sends once.
        if ( (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN) )
        {
            this.activity.sendMessage();
            // Returning true consumes the Enter press, so the view does not handle it itself;
            // other keys and Enter key-up return false.
            return true;
        }
        return false;
    }
}
