/*
 * Links a mailbox service binding to an activity. On connect it takes the manager out of the
 * MailboxBinder, stores it in the activity's mailboxManager field and then notifies the activity.
 * On disconnect it clears the field before notifying.
 */
package agent.mail.mailbox;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MailboxServiceConnection implements ServiceConnection {
	final MaiboxManagerConnectedActivity activity;

	MailboxServiceConnection(MaiboxManagerConnectedActivity owner) {
		activity = owner;
	}

	@Override
	public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The field is set before onManagerConnected runs, so that callback can already use the
		// manager.
		activity.mailboxManager = ((MailboxBinder) ibinder).getManager();
		activity.onManagerConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname) {
		// The field is cleared first, so code run by onManagerDisconnected sees no manager.
		activity.mailboxManager = null;
		activity.onManagerDisconnected();
	}
}
