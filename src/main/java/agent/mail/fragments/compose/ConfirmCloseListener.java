/*
 * Yes button of the discard confirmation dialog; it calls the fragment's isHostReady, as
 * confirmDiscard does when nothing was entered.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class ConfirmCloseListener implements android.content.DialogInterface.OnClickListener {
    final MailboxCreateNewFragment fragment;

    ConfirmCloseListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        fragment.isHostReady();
    }
}
