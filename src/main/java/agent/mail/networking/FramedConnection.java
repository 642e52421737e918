/*
 * Cuts the input stream into frames that start with byte 0x2a and posts each one to the handler as
 * message 7. A frame is 6 header bytes plus the 16-bit length stored at offset 4.
 */
package agent.mail.networking;

import agent.mail.util.DataBuffer;

import android.os.Handler;

import java.io.IOException;

public class FramedConnection extends ClientConnection {

	public  FramedConnection(Handler handler){
		super(handler);
	}

	public final void onData(DataBuffer inputBuffer) throws IOException {
		DataBuffer resultBuffer;
		int size, available;
		while (true) {
			available = inputBuffer.available();
			// skip bytes until a frame start marker
			if (available > 1 && inputBuffer.peekByte(0) != 0x2a) {
				inputBuffer.skip(1);
				continue;
			}
			// With six or fewer bytes buffered, nothing is taken until more arrive.
			if (available <= 6) {
				return;
			}
			// Example: a length field of 10 gives a 16-byte frame.
			size = 6 + inputBuffer.shortAt(4);
			if (available >= size) {
				resultBuffer = new DataBuffer(size);
				resultBuffer.transferFrom(inputBuffer, size);
				sendMessage(7, -1, -1, resultBuffer);
			} else
				return;

		}
	}

	public final void onConnected() {
		sendMessage(1);
	}

	public final void onDisconnected() {
		sendMessage(4);
	}

	public final void onError(int errorType, String error) {
		sendMessage(3, errorType, -1, error);
	}

	public final void onWriteDrained() {
	}

}
