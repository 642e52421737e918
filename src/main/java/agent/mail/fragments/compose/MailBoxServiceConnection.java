/*
 * Connects the mailbox service to a fragment by setting or clearing its boxManager.
 */
package agent.mail.fragments.compose;

import agent.mail.mailbox.MailboxBinder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MailBoxServiceConnection implements ServiceConnection {
	final BaseMailFragment owner;
	
	MailBoxServiceConnection(BaseMailFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a MailboxBinder, otherwise the cast throws.
		owner.boxManager = ((MailboxBinder) service).getManager();
		owner.attachManager();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared first so the fragment's null checks stop any further use of the lost manager.
		owner.boxManager = null;
		owner.onDisconnected();
	}
}
