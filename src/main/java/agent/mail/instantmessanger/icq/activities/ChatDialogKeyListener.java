/*
 * Lets a repeated menu key close the dialog. The activity's menuPressCount is read and then
 * incremented, so the first press (count 0) passes on unhandled, and any later press dismisses the
 * dialog and consumes the key; other keys always pass on.
 */
package agent.mail.instantmessanger.icq.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ChatDialogKeyListener implements DialogInterface.OnKeyListener {
    final ICQChatActivity activity;
    
    ChatDialogKeyListener(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (activity.menuPressCount++ > 0) {
                dialog.dismiss();
                return true;
            }
        }
        
        return false;
    }
}
