/*
 * Records which attachment view was tapped on the compose activity, then opens dialog 3 for it.
 */
package agent.mail.mailbox;

import agent.mail.mailbox.attach.upload.AttachmentView;

import android.view.View;

class AttachmentClickListener implements View.OnClickListener {
    final CreateNewMailActivity activity;

    AttachmentClickListener(CreateNewMailActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View view) {
        // The remove and delete listeners read activity.attachmentView, so it must be set before
        // the dialog is shown.
        activity.attachmentView = (AttachmentView)view;
        activity.showDialog(3);
    }
}
