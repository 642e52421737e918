/*
 * Counts menu key events in the fragment's pendingOp. It returns true, and so consumes the event,
 * only after the count passes 1; any other key returns false.
 */
package agent.mail.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyCountListener implements DialogInterface.OnKeyListener {
    final ContactListFragment fragment;
    MenuKeyCountListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int key, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_MENU != key)
            return (false);
    
        fragment.pendingOp++;
    
        return (fragment.pendingOp > 1);
    }
}
