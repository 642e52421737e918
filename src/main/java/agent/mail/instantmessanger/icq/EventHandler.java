package agent.mail.instantmessanger.icq;

import agent.mail.util.DataBuffer;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Handles the login server connection: once connected the exchange starts, its frames are handled,
 * and the connection closing after the redirect to the session server is expected.
 */
class EventHandler extends Handler {
    final IcqProtocol protocol;

    EventHandler(IcqProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                IcqProtocol.beginConnect(protocol);
                break;
            case 3:
                IcqProtocol.fail(protocol, msg.arg1);
                break;
            case 4:
                if (protocol.state < 6) {
                    IcqProtocol.abortSession(protocol);
                }
                break;
            case 7: {
                DataBuffer frame = (DataBuffer) msg.obj;
                msg.obj = null;
                try {
                    IcqProtocol.handlePacket(protocol, frame);
                } catch (IOException e) {
                    IcqProtocol.fail(protocol, 3);
                }
                frame.recycle();
                break;
            }
            default:
                break;
        }
    }
}
