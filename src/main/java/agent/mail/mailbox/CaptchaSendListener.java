/*
 * Sends the composed message with the captcha text the user typed into the captcha dialog. It
 * reads the To, Subject and Body fields and the activity's draft, forward and reply ids. It starts
 * a send task on the mailbox manager under a new message key and keeps the returned request id in
 * the activity. A progress dialog is then shown, and cancelling it runs the activity's cancel
 * listener.
 */
package agent.mail.mailbox;

import agent.mail.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class CaptchaSendListener implements DialogInterface.OnClickListener {
    final View view;
    final CreateNewMailActivity activity;

    CaptchaSendListener(CreateNewMailActivity owner, View captchaView) {
    	activity = owner;
    	view = captchaView;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    	Activity parent;
        String s = ((EditText)view.findViewById(R.id.mailbox_captcha_request_edittext)).getText().toString();
        // A fresh key is made on each click and stored in the activity before the send task
        // starts.
        activity.messageId = CreateNewMailActivity.newMessageKey();
        activity.pendingRequestId = activity.mailboxManager.startSendMessageTask(activity.messageId, activity.toField.getText().toString(), activity.subjectField.getText().toString(), activity.bodyField.getText().toString(), s, activity.draftId, activity.forwardId, activity.replyId, null);
        // The progress dialog is attached to the parent activity when there is one, otherwise to
        // this activity.
        parent = activity.getParent();
        if (parent != null) {
        	// The last two arguments make the dialog indeterminate and cancelable, so the user can
        	// back out and trigger onCancelListener.
        	activity.progressDialog = ProgressDialog.show(parent, null, activity.getResources().getText(R.string.mailbox_sending_message), true, true);
        	activity.progressDialog.setOnCancelListener(activity.onCancelListener);
            return;
        } else {
        	activity.progressDialog = ProgressDialog.show(activity, null, activity.getResources().getText(R.string.mailbox_sending_message), true, true);
        	activity.progressDialog.setOnCancelListener(activity.onCancelListener);
            return;
        }
    }
}
