/*
 * Holds a Handler together with an Account in two package-visible fields.
 */
package agent.mail.instantmessanger;

import android.os.Handler;

public class HandlerContactPair {

    Handler handler;
    Account contact;

    public HandlerContactPair(Handler h, Account c) {
        this.handler = h;
        this.contact = c;
    }

}
