/*
 * Links the activity to the bound IM service by storing the service taken from the binder and
 * registering the activity's handler; if the service reports it is running, it also closes the
 * loading dialog and signals readiness.
 */
package agent.mail.instantmessanger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ActivityServiceConnection implements ServiceConnection {

    final IMServiceConnectedActivity activity;

    ActivityServiceConnection(IMServiceConnectedActivity act) {
        this.activity = act;
    }

    public void onServiceConnected(ComponentName cn, IBinder binder) {
        this.activity.service = ((ServiceBinder) binder).getService();
        IMServiceApi api = this.activity.service;
        api.addHandler(this.activity.handler);
        // Otherwise the loading dialog stays open and onServiceReady is not called from here.
        if (api.isServiceRunning()) {
            if (((IMServiceConnectedActivity) activity).progressDialog != null) {
                ((IMServiceConnectedActivity) activity).progressDialog.dismiss();
                ((IMServiceConnectedActivity) activity).progressDialog = null;
            }
            activity.onServiceReady();
        }
    }

    public void onServiceDisconnected(ComponentName cn) {
    }

}
