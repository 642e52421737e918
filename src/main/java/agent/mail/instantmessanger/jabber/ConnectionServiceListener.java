/*
 * Binds the chat activity to the IM service: on connect it stores the service, registers the
 * activity's handler and loads the profile once the service is running. On disconnect it drops the
 * reference and closes the activity.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.instantmessanger.ServiceBinder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the connection with the IM service.
 */
class ConnectionServiceListener implements ServiceConnection {
	
	final JabberChatActivity activity;
   
	ConnectionServiceListener(JabberChatActivity new_a)
	{
		activity = new_a;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.imService = ((ServiceBinder)binder).getService();
		// The handler is registered before initProfile so messages posted during profile setup
		// already reach the activity.
		activity.imService.addHandler(activity.handler);
		if (activity.imService.isServiceRunning()) {
			activity.initProfile();
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.imService = null;
		activity.finish();
	}
}
