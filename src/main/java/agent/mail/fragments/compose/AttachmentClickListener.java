/*
 * Records the tapped AttachmentView on the fragment and then opens the options dialog with id 3;
 * the open and delete listeners act on that recorded view.
 */
package agent.mail.fragments.compose;

import agent.mail.mailbox.attach.upload.AttachmentView;

import android.view.View;

class AttachmentClickListener implements View.OnClickListener {
    final MailboxCreateNewFragment fragment;

    AttachmentClickListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        AttachmentView sender = (AttachmentView) v;
        fragment.selectedAttachment = sender;
        fragment.showDialog(3);
    }
}
