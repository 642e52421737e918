/*
 * Focus listener set on the To, subject and body fields; focus changes are received but ignored.
 */
package agent.mail.fragments.compose;

import android.view.View;

class ToFocusListener implements View.OnFocusChangeListener {
    final MailboxCreateNewFragment fragment;

    ToFocusListener(MailboxCreateNewFragment mailboxCreateNewFragment) {
        fragment = mailboxCreateNewFragment;
    }

    public void onFocusChange(View v, boolean hasFocus) {
    }
}
