/*
 * Cancels the mailbox manager's pending tasks when a progress dialog is cancelled, if the service
 * is bound and connected.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	final MailContentFragment owner;
	
	CancelListener(MailContentFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (owner.bound && owner.boxManager != null) {
			owner.boxManager.cancelPendingTasks();
		}
	}
}
