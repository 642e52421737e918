/*
 * Gives a dialog button nothing to do, so the dialog just closes when it is pressed.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
	
	final MailContentFragment owner;
	
	IgnoreClickListener(MailContentFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}
