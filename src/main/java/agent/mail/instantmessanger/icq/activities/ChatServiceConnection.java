/*
 * Binds the chat screen to the messaging service. On connect it stores the service, registers the
 * screen's message handler and, only if the service reports running, calls onImServiceReady; on
 * disconnect it drops the reference and closes the screen.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.instantmessanger.ServiceBinder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ChatServiceConnection implements ServiceConnection {
    final ICQChatActivity activity;
    
    ChatServiceConnection(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        activity.imService = ((ServiceBinder) service).getService();
        activity.imService.addHandler(activity.messageHandler);
        if (activity.imService.isServiceRunning()) {
            activity.onImServiceReady();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.imService = null;
        activity.finish();
    }
}
