/*
 * Starts downloading the selected attachment again when the retry button is pressed.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final MailContentFragment owner;
	
	RetryClickListener(MailContentFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.downloadSelectedAttachment();
		
	}
}
