/*
 * Registers the activity's handler with the IM service once the binding connects; a disconnect is
 * not acted on.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.AgentRuntime;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class VisListServiceConnection implements ServiceConnection {
	final VisListActivity activity;

	VisListServiceConnection(VisListActivity activity) {
		this.activity=activity;
	}

	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// The handler is added only when the service reports that it is running; otherwise the
		// connection does nothing.
		if(AgentRuntime.imService.isServiceRunning()) {
			AgentRuntime.imService.addHandler(activity.handler);
		}
	}

	public void onServiceDisconnected(ComponentName componentName) {
		// not interested
	}
}
