package agent.mail.instantmessanger.icq;

import agent.mail.util.DataBuffer;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Handles the session server connection: its frames, its errors and its end.
 */
class ConnectHandler extends Handler {
    final IcqProtocol protocol;

    ConnectHandler(IcqProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                IcqProtocol.failWithCode(protocol, msg.arg1, -1);
                break;
            case 4:
                IcqProtocol.closeSession(protocol);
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
