/*
 * Returns true only for the menu key, so a dialog using it swallows menu presses while other keys
 * reach normal processing.
 */
package agent.mail.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyPassListenerTwo implements DialogInterface.OnKeyListener {
    final ContactListFragment fragment;
    MenuKeyPassListenerTwo(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int key, KeyEvent keyEvent) {
        return (KeyEvent.KEYCODE_MENU == key);
    }
}
