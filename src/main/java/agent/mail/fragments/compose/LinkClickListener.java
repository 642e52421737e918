/*
 * Passes a tapped attachment's part id to the message view.
 */
package agent.mail.fragments.compose;

import agent.mail.mailbox.attachment.AttachmentView;

import android.view.View;

class LinkClickListener implements View.OnClickListener {
	final MailContentFragment owner;
	
	LinkClickListener(MailContentFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if (v instanceof AttachmentView) {
			String partId = ((AttachmentView)v).getPartId();
			// Views that are not attachments, and attachments with no part id, are ignored.
			if (partId != null) {
				owner.onAttachmentClicked(partId);
			}
		}
	}
}
