/*
 * Delete button of the attachment options dialog. It removes the selected file's path from the
 * fragment's attachment map and rebuilds the attachment row, so the file is no longer uploaded on
 * send.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class DeleteAttachmentListener implements android.content.DialogInterface.OnClickListener {
    final MailboxCreateNewFragment fragment;

    DeleteAttachmentListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        String path = fragment.selectedAttachment.getPath();
        fragment.attachments.remove(path);
        fragment.refreshAttachments();
    }
}
