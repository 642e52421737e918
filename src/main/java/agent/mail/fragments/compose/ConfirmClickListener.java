/*
 * Starts downloading the selected attachment when the confirm button is pressed.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final MailContentFragment owner;
	
	ConfirmClickListener(MailContentFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.downloadSelectedAttachment();
		
	}
}
