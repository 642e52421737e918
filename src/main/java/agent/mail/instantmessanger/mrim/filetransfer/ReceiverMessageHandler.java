/*
 * Drives the receiver from its direct or proxy connection events. Code 1 (connected) calls
 * onDirectConnected in state 20 or onProxyConnected in state 110. Code 2 with reasons 1–4 moves to
 * the next direct address, or to the next proxy, and aborts once the proxies run out. Code 4
 * passes a command word, and code 5 parses a binary packet. Connect and failure events in other
 * states are ignored.
 */
package agent.mail.instantmessanger.mrim.filetransfer;

import agent.mail.util.DataBuffer;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class ReceiverMessageHandler extends Handler {
    final FileReceiver receiver;

    ReceiverMessageHandler(FileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (this.receiver.state == 20) {
                try {
                	this.receiver.onDirectConnected();
                } catch (IOException e) {
                }
            } else if (this.receiver.state == 110) {
                try {
                	this.receiver.onProxyConnected();
                } catch (IOException e) {
                }
            }
            break;
        case 2:
        	switch (msg.arg1) {
	        	case 1:
	        	case 2:	        	
	        	case 3:
	        	case 4:
		            if (this.receiver.state == 20) {
		            	this.receiver.connectNext();
		            } else if (this.receiver.state == 110 &&
		                    !this.receiver.connectNextProxy()) {
		            	this.receiver.abort();
		            } 
	            break;
        	}
        	break;
        case 4:
            String buffer = (String)msg.obj;
            msg.obj = null;
            int space = buffer.indexOf(' ');
            // A buffer such as "MRA_FT_HELLO user" yields "MRA_FT_HELLO".
            String entry = space < 0 ? buffer : buffer.substring(0, space);
            this.receiver.handleCommand(entry);
            break;
        case 5:
        	DataBuffer packet = (DataBuffer)msg.obj;
            msg.obj = null;
            try {
            	packet.intAt(8);
            	int packetType = packet.intAt(12);
            	packet.intAt(16);
            	// Only the type at offset 12 is used. Type 4167 arriving in state 120 moves the
            	// receiver to 130 and restarts the 10 s timeout. A short or malformed packet
            	// throws, and the catch below swallows it.
            	packet.skip(44);
            	if (packetType == 4167 && this.receiver.state == 120
                    && this.receiver.connection != null) {
            		this.receiver.state = 130;
            		this.receiver.handler.removeCallbacks(this.receiver.timeoutTask);
            		this.receiver.handler.postDelayed(this.receiver.timeoutTask, 10000L);
            	}
            } catch (Exception e) { 
            }
            break;
        }
    }
}
