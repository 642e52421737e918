/*
 * Android Handler that dispatches protocol-level messages to MrimProtocol. Code 1 sends the hello.
 * Code 5 hands a received DataBuffer to handlePacket and then recycles it. Code 3 resets and
 * reports depending on arg1, code 4 only resets, and all other codes are ignored.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.util.DataBuffer;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Handles the protocol's messages.
 */
class MrimEventHandler extends Handler {

    /**
     * Owner
     */
    final MrimProtocol connection;

    MrimEventHandler(MrimProtocol connection) {
        super();
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                connection.sendHello();
                break;
            case 5:
                DataBuffer dis = (DataBuffer) message.obj;
                // Clears the payload so the Message no longer refers to the buffer after this
                // point.
                message.obj = null;

                try {
                    connection.handlePacket(dis);
                } catch (IOException ioe) {
                }
                // Runs after handlePacket returns or throws IOException; the buffer must not be
                // used after it is recycled.
                dis.recycle();
                break;
            case 3: {
                int infoState = message.arg1;
                Object obj = message.obj;
                message.obj = null;
                // arg1 3 resets and then tells the account that the connection failed. For 1 and
                // 4, the notification comes before the reset, the reverse of MrimConnectHandler's
                // order.
                if (infoState == 3) {
                    connection.reset();
                    connection.account.onConnectionFailed();
                } else if (infoState == 1) {
                    connection.notifyConnectionError();
                    connection.reset();
                } else if (infoState == 4) {
                    connection.notifyConnectionClosed();
                    connection.reset();
                }
            }
            break;
            case 4:
                connection.reset();
                break;
            default:
                break;
        }
    }
}
