/*
 * Collects a host:port text from the server until the peer closes the stream, then posts it as
 * message 6 with the port in arg1 and the host as the object. onData leaves the bytes in the
 * buffer, so all of them are still there when the disconnect arrives.
 */
package agent.mail.networking;

import agent.mail.util.DataBuffer;
import agent.mail.util.MiscUtils;

import android.os.Handler;

import java.io.IOException;

public class NumberConnection extends ClientConnection {
	public  NumberConnection(Handler handler) {
		super(handler);
	}

	public final void onData(DataBuffer db) {
	}

	public final void onDisconnected() {
		int port = 0;
		String host = null;
		DataBuffer buff = getInputBuffer();
		String address = null;
		try {
			int c = buff.available();
			StringBuilder sb = new StringBuilder();
			// keep only the digits, dots and colons of the received address
			if (c > 0) {
				do {
					char ch = (char) buff.readByte();
					boolean isDigit = (ch >= '0' && ch <= '9');
					isDigit |= (ch == '.' || ch ==':');
					if(isDigit)	sb.append(ch);
				} while (--c > 0);
			}
			address = sb.toString();
		} catch (IOException ex) {
		}
		// address is null only when reading failed. A parse failure posts a null host with port 0.
		if (address != null) {
			try {
				host = MiscUtils.beforeColon(address);
				port = MiscUtils.numberAfterColon(address);
			} catch (Exception ex) {
				host = null;
			}
		}
		sendMessage(6, port, -1, host);

	}

	public final void onWriteDrained() {
	}

	public final void onConnected() {
		sendMessage(1);
	}

	public final void onError(int errorType, String error) {
		sendMessage(3, errorType, -1, error);
	}

}
