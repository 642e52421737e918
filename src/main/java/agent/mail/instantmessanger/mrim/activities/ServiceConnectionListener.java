/*
 * Ties the chat screen to the IM service connection. On connect it registers the activity's
 * uiHandler with AgentRuntime.imService and refreshes the contact view if the service is running.
 * On disconnect it finishes the activity.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnectionListener implements ServiceConnection {
    final MrimChatActivity activity;

    ServiceConnectionListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        // The handler is registered before the running check, so it is added even when no refresh
        // follows. The static imService is used, not the IBinder argument.
        AgentRuntime.imService.addHandler(activity.uiHandler);
        // service is connected
        if (AgentRuntime.imService.isServiceRunning()) {
            MrimChatActivity.refreshContactView(activity);
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        // service was lost, close the chat
        activity.finish();
    }
}
