/*
 * Key listener that counts menu key events in the fragment's shared pendingOp and consumes them
 * once the count exceeds 1. Other keys pass through untouched.
 */
package agent.mail.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyConsumeListener implements DialogInterface.OnKeyListener {
    final ContactListFragment fragment;
    MenuKeyConsumeListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public boolean onKey(DialogInterface s, int k, KeyEvent key) {
        if (KeyEvent.KEYCODE_MENU != k)
            return (false);
    
        // The counter is shared with other listeners and is not reset here, so earlier increments
        // count too.
        fragment.pendingOp++;
    
        return (fragment.pendingOp > 1);
    }
}
