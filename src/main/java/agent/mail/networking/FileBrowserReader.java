/*
 * Bridges a file-transfer connection to a UI Handler and a file stream. Incoming bytes are scanned
 * for NUL-terminated names that begin with 'M','R','A', and each one is posted to the handler as
 * message 7. Connection and listening events post messages 2 and 8. A FileUploadTask registered
 * through write(FileUploadTask) is acknowledged each time outgoing data drains. Meanwhile
 * write(byte[], int) and read() move raw file bytes out through sendBytes and in from the
 * connection's receive buffer.
 */
package agent.mail.networking;

import android.os.Handler;

import agent.mail.instantmessanger.filebrowser.StreamSink;
import agent.mail.instantmessanger.mrim.filetransfer.FileSenderCallback;
import agent.mail.instantmessanger.transfer.FileUploadTask;
import agent.mail.util.DataBuffer;

import java.io.IOException;

public class FileBrowserReader extends ServerConnection implements StreamSink {

	private Handler handler;
	private FileUploadTask task;
	private FileSenderCallback callback;

	public FileBrowserReader(Handler handler, FileSenderCallback callback) {
		super();
		enlargeBuffer();
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public final void onConnected() {
		handler.obtainMessage(2).sendToTarget();
	}

	@Override
	public final void onWriteDrained() {
		if (task != null) {
			task.acknowledge();
		}
	}

	@Override
	public final void onData(DataBuffer data) throws IOException {
		// Loops so that several complete names arriving in one chunk each produce a message; a
		// trailing name whose NUL has not arrived yet is left unread.
		while (hasMraName(data)) {
			String fileName = readName(data);
			handler.obtainMessage(7, -1, -1, fileName).sendToTarget();
		}
	}

	@Override
	public final void write(FileUploadTask task) {
		this.task = task;
	}

	public static boolean hasMraName(DataBuffer data) {
		byte[] buffer = data.getData();
		int offset = data.getOffset();
		int length = data.available();

		// Needs at least three bytes plus a NUL somewhere in the available range; because the
		// first three are 'M','R','A', the NUL can only be found from index 3 on.
		if (length > 2 && buffer[offset] == 77 &&
				buffer[offset + 1] == 82 && buffer[offset + 2] == 65) {
			// first 3 bytes are equal 'M', 'R', 'A' chars
			for (int i = 0; i < length; i++) {
				// find end of target file name
				if (buffer[offset + i] == '\000') {
					return true;
				}
			}
		}
		return false;
	}

	public static String readName(DataBuffer data) throws IOException {
		int i;
		byte[] buffer = data.getData();
		int offset = data.getOffset();
		int length = data.available();
		for (i = 0; i < length && buffer[offset + i] != '\000'; i++) {
			// find end of target file name
			
		}
		// Counts the NUL as well, so readString takes the terminator along, e.g. "MRAx" followed
		// by NUL stops the loop at 4 and reads 5 bytes.
		i++;
		return data.readString(i);
	}

	@Override
	public final void onListening(int port) {
		String user = this.callback.getName2();

		// Nothing is posted when the callback returns no name; otherwise e.g. name "u" with port
		// 2041 is sent as "u:2041".
		if (user != null) {
			user = user + ':' + Integer.toString(port);
			handler.obtainMessage(8, -1, -1, user).sendToTarget();
		}
	}

	@Override
	public final void write(byte[] buffer, int length) {
		sendBytes(buffer, length);
	}

	@Override
	public final int read(byte[] buffer, int length) throws IOException {
		DataBuffer data = this.getBuffer();
		// Locks the shared receive buffer while copying and caps the request at what is buffered,
		// e.g. asking for 100 bytes with 40 available copies and returns 40.
		synchronized (data) {
			int bytesAvailable = data.available();
			if (bytesAvailable < length) {
				length = bytesAvailable;
			}
			data.read(buffer, 0, length);
			return length;
		}
	}

}
