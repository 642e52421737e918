/*
 * OK button of the dialog shown after a successful send; the click calls the fragment's
 * isHostReady.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class CloseAfterOkListener implements android.content.DialogInterface.OnClickListener {
    final MailboxCreateNewFragment fragment;

    CloseAfterOkListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        fragment.isHostReady();
    }
}
