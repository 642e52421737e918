/*
 * Leaves its dialog button without any action of its own, so a press just closes the dialog.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final MailContentFragment owner;
	
	DismissClickListener(MailContentFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}
