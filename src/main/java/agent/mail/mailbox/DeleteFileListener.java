/*
 * Removes the tapped attachment from the activity's attached files by its absolute path, then
 * refreshes the attachment list.
 */
package agent.mail.mailbox;

import android.content.DialogInterface;

import java.io.File;

class DeleteFileListener implements DialogInterface.OnClickListener {
    final CreateNewMailActivity activity;

    DeleteFileListener(CreateNewMailActivity owner) {
    	activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    	// The path goes through File.getAbsolutePath, so the entry is removed only if
    	// attachedFiles holds it in that absolute form.
    	activity.attachedFiles.remove(new File(activity.attachmentView.getPath()).getAbsolutePath());
    	activity.refreshAttachments();
    }
}
