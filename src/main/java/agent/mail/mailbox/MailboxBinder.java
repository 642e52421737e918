package agent.mail.mailbox;

import android.os.Binder;

// Binder giving bound clients access to the mailbox manager
public class MailboxBinder extends Binder {
	final MailBoxManager manager;

	public MailboxBinder(MailBoxManager mailboxmanager) {
		manager = mailboxmanager;
	}

	/**
	 * Clients cast the IBinder to this class, which works only when bound in the same process.
	 */
	public final MailBoxManager getManager() {
		return manager;
	}

}
