/*
 * Android Handler that turns connection-level messages into calls on the owning MrimProtocol. Code
 * 1 marks the protocol as connecting. Code 3 resets it and reports an error or a close, depending
 * on arg1. Code 6 passes a redirect host (obj) and port (arg1) to onRedirect, and all other codes
 * are ignored.
 */
package agent.mail.instantmessanger.mrim;

import android.os.Handler;
import android.os.Message;


/**
 * Handles the connection's messages.
 */
class MrimConnectHandler extends Handler {

    final MrimProtocol connection;

    MrimConnectHandler(MrimProtocol connection) {
        super();
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                connection.markConnecting();
                break;
            case 3: {
                int infoState = message.arg1;
                Object obj = message.obj;
                // Clears the payload so the Message no longer holds a reference to it.
                message.obj = null;
                if (infoState == 3) {
                    // arg1 values 3 and 1 are handled the same way, and any arg1 other than 1, 3
                    // or 4 does nothing. Here the reset comes before the notification.
                    connection.reset();
                    connection.notifyConnectionError();
                } else if (infoState == 1) {
                    connection.reset();
                    connection.notifyConnectionError();
                } else if (infoState == 4) {
                    connection.reset();
                    connection.notifyConnectionClosed();
                }
            }
            break;

            case 6: {
                String host = (String) message.obj;
                message.obj = null;
                int port = message.arg1;
                connection.onRedirect(host, port);
            }
            break;
            default:
                break;
        }
    }
}
