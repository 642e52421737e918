/*
 * Runs a thread per socket that reads incoming bytes into the owner's shared buffer and hands that
 * buffer to the owner after each read, while a paired writer thread sends outgoing bytes. Both
 * threads share the running flag. close clears it, shuts the socket and wakes the writer so both
 * loops end. A read failure calls the owner's stop.
 */
package agent.mail.networking;

import agent.mail.util.BufferPool;
import agent.mail.util.DataBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class ServerSocketReader extends Thread {

	final ServerConnection owner;
	private final Socket socket;
	private final InputStream input;
	final OutputStream output;
	boolean running;
	private ServerSocketWriter writer;
	private final int readBufferSize = 256;

	public ServerSocketReader(ServerConnection owner, Socket socket) {
		this.owner = owner;
		this.socket = socket;
		InputStream is = null;
		OutputStream os = null;
		try {
			is = socket.getInputStream();
			os = socket.getOutputStream();
			// Set only when both streams were obtained; otherwise running stays false, so run
			// skips its loop and only returns its pooled buffer.
			running = true;
		} catch (IOException ioe) {
			owner.stop();
		}
		this.input = is;
		this.output = os;
		writer = new ServerSocketWriter(this);
	}

	public void run() {
		DataBuffer reader = owner.buffer;

		writer.start();

		byte[] buffer = BufferPool.obtain(readBufferSize);
		while (running) {
			try {
				while (true) {
					if (running || (input.available() > 0 && reader.available() < owner.maxBufferSize)) {
						break;
					}
					try {
						Thread.sleep(owner.pollInterval);
					} catch (Exception ex) {
					}
				}
				int c = input.read(buffer);
				if (c < 0) {
					if (running == true) {
						owner.stop();
					}
				} else {
					// Appends exactly the c bytes read, then the owner consumes the shared buffer
					// on this reading thread.
					reader.write(buffer, 0, c);
					owner.onData(reader);
				}
			} catch (IOException e) {
				owner.stop();
				break;
			}
		}
		BufferPool.release(buffer);
	}

	public final void sendBytes(byte[] buffer, int count) {
		writer.enqueue(buffer, count);
	}

	public final void close() {
		try {
			running = false;
			if (socket != null) {
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
			}
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		} catch (IOException ex) {
		}
		// Lets the writer leave its wait, see running is false and exit.
		writer.wakeUp();
	}
}
