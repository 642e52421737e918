/*
 * Binds the contacts activity to the IM service. On connect it stores the service, registers the
 * activity's handler, and calls onImServiceReady only if the service reports that it is running.
 * On disconnect it clears the service reference.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.ServiceBinder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ContactsServiceConnection implements ServiceConnection {
    final ContactsListFragmentActivity activity;
    ContactsServiceConnection(ContactsListFragmentActivity a) {
      activity = a;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        activity.imService = ((ServiceBinder)binder).getService();
        // The handler is registered before the running check, so events are not missed once the
        // activity treats the service as ready.
        activity.imService.addHandler(activity.imHandler);
        
        if (activity.imService.isServiceRunning())
            activity.onImServiceReady();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.imService = null;
    }
}
