/*
 * Passes each message arriving on this handler's looper straight to the owning activity's
 * onServiceMessage.
 */
package agent.mail.instantmessanger;

import android.os.Handler;
import android.os.Message;

class ActivityMessageHandler extends Handler {

    final IMServiceConnectedActivity activity;

    ActivityMessageHandler(IMServiceConnectedActivity act) {
        this.activity = act;
    }

    public void handleMessage(Message m) {
        this.activity.onServiceMessage(m);
    }

}
