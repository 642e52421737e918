/*
 * Splits the input stream into two kinds of frames and posts each to the handler. Frames whose
 * 16-bit field at offset 2 is 1098 go out as message 1, and setEnabled(false) turns them off.
 * Frames starting with four fixed signature bytes go out as message 5. Like BinaryConnection, it
 * is also a StreamSink: it acknowledges the upload task whenever the writer drains and lets a
 * reader copy raw bytes out of the input buffer.
 */
package agent.mail.networking;

import agent.mail.instantmessanger.filebrowser.StreamSink;
import agent.mail.instantmessanger.transfer.FileUploadTask;
import agent.mail.util.DataBuffer;

import android.os.Handler;

import java.io.IOException;

public class ProtocolConnection extends ClientConnection implements StreamSink {
	private boolean enabled = true;
	private FileUploadTask listener;


	public ProtocolConnection(Handler handler) {
		super(handler);
		enlargeBufferLimit();
	}

	public final void onData(DataBuffer buff) throws IOException {
		// Both kinds are checked on each pass, so interleaved frames are taken in any order until
		// neither is complete at the front of the buffer.
		while ((enabled && hasFrameLeading(buff)) || hasSignatureFrame(buff)) {
			int len;
			DataBuffer result;
			if (enabled && hasFrameLeading(buff)) {
				// The leading 16-bit value counts the bytes after itself. Example: a value of 20
				// takes 22 bytes.
				len = 2 + buff.shortAt(0);
				result = new DataBuffer(len);
				result.transferFrom(buff, len);
				sendMessage(1, -1, -1, result);
			}
			if (hasSignatureFrame(buff)) {
				// Here the 16-bit value at offset 4 is the whole frame length, including the
				// signature bytes.
				len = buff.shortAt(4);
				result = new DataBuffer(len);
				result.transferFrom(buff, len);
				this.sendMessage(5, -1, -1, result);
			}
		}
	}

	/**
	 * Unlike the other subclasses, connect is reported as message 4 and disconnect as message 2.
	 */
	public final void onConnected() {
		sendMessage(4);
	}

	public final void onDisconnected() {
		sendMessage(2);
	}

	private static boolean hasFrameLeading(DataBuffer buff) throws IOException {
		if (buff.available() >= 4 && buff.shortAt(2) == 1098) {
			if (buff.available() >= 2 + buff.shortAt(0)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasSignatureFrame(DataBuffer buff) throws IOException {
		if (buff.available() >= 6 && buff.peekByte(0) == 0x4f && buff.peekByte(1) == 0x46 && buff.peekByte(2) == 0x54
		        && buff.peekByte(3) == 0x32 && buff.available() >= buff.shortAt(4)) {
			return true;
		}
		return false;
	}

	public final void onError(int errorType, String error) {
		// The error text is not passed on; only the type reaches the handler.
		sendMessage(3, errorType, -1, null);
	}

	// ----------Upload Methods----------------

	public final void write(byte[] data, int len) {
		write(data, 0, len);
	}

	public final void write(FileUploadTask listener) {
		this.listener = listener;
	}

	public final void onWriteDrained() {
		FileUploadTask lsn = this.listener;
		if (lsn != null) {
			lsn.acknowledge();
		}
	}

	public final int read(byte[] toByteArray, int count) throws IOException {
		DataBuffer buff = getInputBuffer();
		synchronized (buff) {
			int data = buff.available();
			if (data < count) {
				count = data;
			}
			buff.read(toByteArray, 0, count);
		}
		return count;
	}

	/**
	 * When false, leading frames stay unparsed in the buffer, where read can take them as raw
	 * data.
	 */
	public final void setEnabled(boolean value) {
		this.enabled = value;
	}

}
