/*
 * Touch listener for the To, subject and body fields; it always returns false, so each touch still
 * reaches the field's own handling.
 */
package agent.mail.fragments.compose;

import android.view.MotionEvent;
import android.view.View;

class ToTouchListener implements View.OnTouchListener {
    final MailboxCreateNewFragment fragment;

    ToTouchListener(MailboxCreateNewFragment mailboxCreateNewFragment) {
        fragment = mailboxCreateNewFragment;
    }

    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;
        return consumed;
    }
}
