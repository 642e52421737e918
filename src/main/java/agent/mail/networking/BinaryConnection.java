/*
 * Splits a binary socket stream into handler messages and also acts as the sink for file
 * transfers. The reader thread calls onData with the shared input buffer. Each pass posts a name
 * read by FileBrowserReader (what 4), a complete frame (what 5), or both; a frame is a 44-byte
 * header plus the int at offset 16 of that header. Uploads go out through write, and each time the
 * writer thread empties its queue, onWriteDrained acknowledges the current FileUploadTask. read
 * lets a download thread pull raw bytes from the same input buffer under its lock.
 */
package agent.mail.networking;

import agent.mail.instantmessanger.filebrowser.StreamSink;
import agent.mail.instantmessanger.transfer.FileUploadTask;
import agent.mail.util.DataBuffer;

import android.os.Handler;

import java.io.IOException;

public class BinaryConnection extends ClientConnection implements StreamSink {

	private FileUploadTask listener;

	public BinaryConnection(Handler innerHandler) {
		// Uses a 2000 ms connect timeout and a 50 ms poll interval. enlargeBufferLimit then caps
		// unread input at 32768 bytes, so the reader pauses far sooner than with the 4 MiB
		// default.
		super(innerHandler, 2000, 50);
		enlargeBufferLimit();
	}

	public final void onData(DataBuffer buff) throws IOException {
		// Loops so that every name or frame that arrived in one read is posted; a trailing partial
		// frame stays in buff for the next call.
		while (FileBrowserReader.hasMraName(buff) || BinaryConnection.isFrameComplete(buff)) {
			DataBuffer result;
			if (FileBrowserReader.hasMraName(buff)) {
				sendMessage(4, -1, -1, FileBrowserReader.readName(buff));
			}
			if (isFrameComplete(buff)) {
				final int sizeOffset = 16;
				int headerSize = 44;
				// Example: a size field of 100 gives len 144, so the header and body are both
				// removed from buff.
				int len = buff.intAt(sizeOffset) + headerSize;
				result = new DataBuffer(len);
				result.transferFrom(buff, len);
				this.sendMessage(5, -1, -1, result);
			}

		}

	}

	public final void onConnected() {
		sendMessage(1);
	}

	public final void onDisconnected() {
		sendMessage(3);
	}
	

	private static boolean isFrameComplete(final DataBuffer buff) throws IOException {
		final int sizeOffset = 16;
		int headerSize = 44;

		int available = buff.available();
		if (available >= headerSize) {
			int sig = buff.intAt(0);
			// A full header whose first int is not this signature is never taken as a frame, so
			// those bytes stay in the buffer.
			if (sig == 0xdeadbeef) {
				int size = buff.intAt(sizeOffset);
				if (available >= headerSize + size) {
					return true;
				}
			}
		}
		return false;
	}

	public final void onError(int errorType, String error) {
		sendMessage(2, errorType, -1, error);
	}

	// ---------Upload methods----------------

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

	/**
	 * Returns how many bytes were copied: fewer than count when less is buffered, and 0 when the
	 * buffer is empty. The lock matches the one ClientSocketReader holds while appending.
	 */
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
}
