/*
 * Relays messages from the mirror connection to the receiver. Code 2 moves state 70 to 80, code 7
 * passes the first space-delimited word as a command, and code 8 hands the reply text to
 * onMirrorReply.
 */
package agent.mail.instantmessanger.mrim.filetransfer;

import agent.mail.AgentRuntime;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class MirrorMessageHandler extends Handler {
    final FileReceiver receiver;

    MirrorMessageHandler(FileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
            if (this.receiver.state == 70) {
            	AgentRuntime.debugLog("RD.ReceiveFiles: Mirror connection established");
            	// State 80 is what lets handleCommand answer the next MRA_FT_HELLO over the mirror
            	// connection.
            	this.receiver.state = 80;
            	return;
            }
            break;
        case 7:
            String buffer = (String)msg.obj;
            msg.obj = null;
            int space = buffer.indexOf(' ');
            String entry = space < 0 ? buffer : buffer.substring(0, space);
            this.receiver.handleCommand(entry);
            break;
        case 8:
            String value = (String)msg.obj;
            msg.obj = null;
            try {
            	this.receiver.onMirrorReply(value);
            } catch (IOException e) {
            }
            break;
        }
    }
}
