/*
 * Removes the tapped attachment from the activity's attached files using the view's path as given,
 * then refreshes the attachment list.
 */
package agent.mail.mailbox;

import android.content.DialogInterface;

class RemoveAttachmentListener implements DialogInterface.OnClickListener {
    final CreateNewMailActivity activity;

    RemoveAttachmentListener(CreateNewMailActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Unlike DeleteFileListener, the path is not made absolute, so it must match the stored
        // form exactly.
        String s = activity.attachmentView.getPath();
        activity.attachedFiles.remove(s);
        activity.refreshAttachments();
    }
}
