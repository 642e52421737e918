/*
 * Key listener that consumes every menu key event by returning true and leaves all other keys to
 * the dialog's default handling.
 */
package agent.mail.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyPassListener implements DialogInterface.OnKeyListener {
    final ContactListFragment fragment;
    MenuKeyPassListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int key, KeyEvent keyEvent) {
        return (KeyEvent.KEYCODE_MENU == key);
    }
}
