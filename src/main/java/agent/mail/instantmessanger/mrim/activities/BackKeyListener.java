package agent.mail.instantmessanger.mrim.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Handle menu key press
 *
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final MrimChatActivity activity;

    BackKeyListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialogInterface, int key, KeyEvent keyEvent) {
        boolean consumed = false;
        if (key == KeyEvent.KEYCODE_MENU) {
            // selectedIndex goes up on every menu key press. The first press (value 0) is left
            // unconsumed, and every later press dismisses the dialog and consumes the key.
            if (activity.selectedIndex++ > 0) {
                // first click will be seen as opening dialog
                // all next as hide dialog
                dialogInterface.dismiss();
                consumed = true;
            }
        }
        return consumed;
    }
}
