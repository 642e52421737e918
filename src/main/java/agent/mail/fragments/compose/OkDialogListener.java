/*
 * OK button of the status dialog; the click does nothing beyond closing, so the compose screen
 * stays open.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class OkDialogListener implements android.content.DialogInterface.OnClickListener {
    final MailboxCreateNewFragment fragment;

    OkDialogListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
