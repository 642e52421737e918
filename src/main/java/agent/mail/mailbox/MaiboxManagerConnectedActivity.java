package agent.mail.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An Activity that starts and binds MailBoxManager; the mail counterpart of IMServiceConnectedActivity.
 * mailboxManager is set while the service is connected.
 */
public abstract class MaiboxManagerConnectedActivity extends Activity {

	public MailBoxManager mailboxManager;
	protected boolean connected;
	private final MailboxServiceConnection serviceConnection = new MailboxServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MailBoxManager.class);
		startService(intent);
		connected = bindService(intent, serviceConnection, 0);
	}

	@Override
	protected void onDestroy() {
		if (connected) {
			unbindService(serviceConnection);
			connected = false;
		}
		super.onDestroy();
	}

	/** Called when the service is connected; mailboxManager is set. */
	protected void onManagerConnected() {
	}

	/** Called when the service is gone; mailboxManager is null. */
	protected void onManagerDisconnected() {
	}
}
