package agent.mail.instantmessanger;

import android.os.Handler;

public class HandlerContactPair {

    Handler handler;
    Contact2 contact;

    public HandlerContactPair(Handler h, Contact2 c) {
        this.handler = h;
        this.contact = c;
    }

}
