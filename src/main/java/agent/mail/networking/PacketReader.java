/*
 * Cuts the connection's byte stream into whole packets, each with a 44-byte header whose int at
 * offset 16 gives the payload length. Every complete packet is copied into its own DataBuffer and
 * posted as message 5, so the receiver does not share the connection buffer. Connect, error and
 * disconnect events post messages 1, 3 and 4.
 */
package agent.mail.networking;

import android.os.Handler;

import agent.mail.util.DataBuffer;

import java.io.IOException;

public class PacketReader extends ClientConnection {

	public PacketReader(Handler handler) {
		super(handler);
	}

	@Override
	public final void onConnected() {
		sendMessage(1);
	}

	@Override
	public final void onError(int errorCode, String errorString) {
		sendMessage(3, errorCode, -1, errorString);
	}

	@Override
	public final void onDisconnected() {
		sendMessage(4);
	}

	@Override
	public final void onWriteDrained() {}

	@Override
	public final void onData(DataBuffer data) throws IOException {
		while (true) {
			int bytesAvailable = data.available();
			if (bytesAvailable > 4 && data.intAt(0) != -559038737) {
				// skip until the packet magic is at the start
				data.skip(4);
				continue;
			}
			// 44-byte header, payload length stored at offset 16
			if (bytesAvailable < 44) {
				return;
			}
			int payloadLength = data.intAt(16);
			if (payloadLength < 0) {
				// malformed header, resynchronize on the next packet magic
				data.skip(4);
				continue;
			}
			// An incomplete packet returns without consuming anything, leaving its bytes in place
			// for a later call.
			if (payloadLength > bytesAvailable - 44) {
				return;
			}

			// E.g. payload 100 with 150 bytes available copies 144 bytes and leaves 6 for the next
			// loop pass.
			int packetSize = payloadLength + 44;
			DataBuffer packet = new DataBuffer(packetSize);
			packet.transferFrom(data, packetSize);
			sendMessage(5, -1, -1, packet);
		}
	}

}
