/*
 * Opens the selected attachment in another app through an ACTION_VIEW intent, taking the Uri and
 * MIME type from FileUtils.
 */
package agent.mail.fragments.compose;

import agent.mail.R;
import agent.mail.instantmessanger.filebrowser.FileUtils;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

class OpenAttachmentListener implements android.content.DialogInterface.OnClickListener {
    final MailboxCreateNewFragment fragment;

    OpenAttachmentListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        File attachment = new File(fragment.selectedAttachment.getPath());
        // A file that has disappeared since it was picked gets a toast instead of an intent.
        if (!attachment.exists()) {
            Toast.makeText(fragment.getActivity(), R.string.file_dose_not_exists, Toast.LENGTH_SHORT).show();
        } else {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            Uri dataUri = FileUtils.toUri(attachment);
            String name = attachment.getName();
            String extension = FileUtils.getExtension(name);
            extension = extension.toLowerCase();
            String mimeType = FileUtils.getMimeType(attachment);
            newIntent.setDataAndType(dataUri, mimeType);
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // type; the exception is caught and shown as a toast.
            try {
                fragment.startActivity(newIntent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(fragment.getActivity(),
                        R.string.application_unavailable_to_open_this_file, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
