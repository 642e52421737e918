/*
 * Cancel button of the attachment options dialog; the click itself does nothing beyond the
 * dialog's standard dismissal.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class AttachmentCancelListener implements android.content.DialogInterface.OnClickListener {
    final MailboxCreateNewFragment fragment;

    AttachmentCancelListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
