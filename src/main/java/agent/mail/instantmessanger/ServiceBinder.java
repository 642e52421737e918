/*
 * Binder returned to bound clients; getService hands them the IMService instance it was built
 * with.
 */
package agent.mail.instantmessanger;

import android.os.Binder;

public class ServiceBinder extends Binder {

    final IMService service;

    public ServiceBinder(IMService s) {
        this.service = s;
    }

    public final IMService getService() {
        return this.service;
    }

}
