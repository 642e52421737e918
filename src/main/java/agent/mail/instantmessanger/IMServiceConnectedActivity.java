/*
 * Base for activities that need the IM service. Starting binds to the service and shows a loading
 * dialog, the connection callback fills service and calls onServiceReady, and messages posted to
 * handler go to onServiceMessage. Subclasses implement those two callbacks.
 */
package agent.mail.instantmessanger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

public abstract class IMServiceConnectedActivity extends Activity {
 
    protected final Handler handler = new ActivityMessageHandler(this);
    protected final ServiceConnection serviceConnection = new ActivityServiceConnection(this);
    public IMServiceApi service;
    ProgressDialog progressDialog;


    protected abstract void onServiceReady();

    protected abstract void onServiceMessage(Message m);

 

    protected void onDestroy() {
        if (this.service != null) {
            this.service.removeHandler(handler);
        }
        // Unbinding a connection that was never bound throws IllegalArgumentException, which is
        // ignored here.
        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException ex) {
        }
        super.onDestroy();
    }

    protected void onStart() {
        super.onStart();
        if (this.service == null) {
            // With flags 0 the binding does not create the service, so the activity waits until
            // the service is started elsewhere.
            bindService(new Intent(this, IMService.class), serviceConnection, 0);
            Resources resources = getResources();
            this.progressDialog = ProgressDialog.show(this, resources.getString(agent.mail.R.string.string_mailru_mobile_agent), resources.getString(agent.mail.R.string.loading), true);
        }
    }

    protected void onStop() {
        super.onStop();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }            

}
