/*
 * Dialog key listener that returns true for the menu key, consuming it so the dialog does no
 * further handling. All other keys pass through.
 */
package agent.mail.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyDismissListener implements DialogInterface.OnKeyListener {

    final ContactListFragment owner;

    MenuKeyDismissListener(ContactListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_MENU);
    }
}
