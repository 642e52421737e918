/*
 * Handles taps in the message view: the flag control and the two header toggles.
 */
package agent.mail.fragments.compose;

import agent.mail.R;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

class ContentClickListener implements View.OnClickListener {
	final MailContentFragment owner;
	
	ContentClickListener(MailContentFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A flagged message starts a move task and an unflagged one a mark read task, each only
		// when bound, connected and the timestamp is not negative.
		case R.id.mailbox_mailmessage_content_flagged:
			if (owner.flagged) {
				if (owner.bound && owner.boxManager != null && owner.timestamp >= 0) {
					// The operation id is stored so the owner can match the result to this
					// request.
					owner.operationId = owner.boxManager.startMoveTask(owner.mailKey, owner.timestamp);
				}
			} else {
				if (owner.bound && owner.boxManager != null && owner.timestamp >= 0) {
					owner.operationId = owner.boxManager.startMarkReadTask(owner.mailKey, owner.timestamp);
				}
			}
			
			// The progress dialog is shown even when no task started, and it can be cancelled,
			// which cancels pending tasks through cancelListener.
			owner.progressDialog3 = ProgressDialog.show(owner.getActivity(), null, owner.getResources().getText(R.string.operation_is_in_progress), true, true);
			owner.progressDialog3.setOnCancelListener(owner.cancelListener);
			
			break;
		// Expanding the header lets every field wrap to several lines with no ellipsis and swaps
		// in the hide control.
		case R.id.mailbox_mailmessage_content_header_control:
			owner.headerControl.setVisibility(View.GONE);
			owner.headerControlHide.setVisibility(View.VISIBLE);
					
			owner.subjectView.setSingleLine(false);
			owner.fromView.setSingleLine(false);
			owner.toView.setSingleLine(false);
			owner.ccView.setSingleLine(false);
			owner.dateView.setSingleLine(false);
			
			owner.subjectView.setEllipsize(null);
			owner.fromView.setEllipsize(null);
			owner.toView.setEllipsize(null);
			owner.ccView.setEllipsize(null);
			owner.dateView.setEllipsize(null);

			break;
		// Collapsing the header reverses the expand step: one line per field, an ellipsis at the
		// end, and the expand control shown again.
		case R.id.mailbox_mailmessage_content_header_control_hide:
			owner.headerControl.setVisibility(View.VISIBLE);
			owner.headerControlHide.setVisibility(View.GONE);
			
			owner.subjectView.setSingleLine(true);
			owner.fromView.setSingleLine(true);
			owner.toView.setSingleLine(true);
			owner.ccView.setSingleLine(true);
			owner.dateView.setSingleLine(true);
			
			owner.subjectView.setEllipsize(TextUtils.TruncateAt.END);
			owner.fromView.setEllipsize(TextUtils.TruncateAt.END);
			owner.toView.setEllipsize(TextUtils.TruncateAt.END);
			owner.ccView.setEllipsize(TextUtils.TruncateAt.END);
			owner.dateView.setEllipsize(TextUtils.TruncateAt.END);

			break;
		}
	}
}
