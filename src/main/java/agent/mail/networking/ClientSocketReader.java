/*
 * Runs the read loop for one client socket. It starts the paired ClientSocketWriter, signals
 * onConnected, then appends each chunk read from the socket to the owner's input buffer and calls
 * onData while holding that buffer's lock. Reading pauses while unread input is at or above
 * owner.bufferLimit. The running flag, cleared by close, ends both this loop and the writer's
 * loop.
 */
package agent.mail.networking;

import agent.mail.util.BufferPool;
import agent.mail.util.DataBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class ClientSocketReader extends Thread {
	final ClientConnection owner;
	final Socket socket;
	private final InputStream input;
	final OutputStream output;
	/**
	 * Volatile because close sets it from another thread and the writer thread polls it.
	 */
	volatile boolean running;
	private ClientSocketWriter writer;
	private final int readBufferSize = 256;

	public ClientSocketReader(ClientConnection owner, Socket socket) {
		this.owner = owner;
		this.socket = socket;
		InputStream is = null;
		OutputStream os = null;
		try {
			is = socket.getInputStream();
			os = socket.getOutputStream();
			// Set only when both streams were obtained; otherwise run skips its loop and the owner
			// has already been failed.
			running = true;
		} catch (IOException ioe) {
			owner.fail(ClientConnection.NETWORK_ERROR, ioe.getMessage());
		}
		this.input = is;
		this.output = os;
	}

	public final String getLocalHostAddress() {
		return socket.getLocalAddress().getHostAddress();
	}

	public void run() {
		DataBuffer reader = owner.getInputBuffer();
		writer = new ClientSocketWriter(this);
		writer.start();
		// told before any data, which this thread reads next
		owner.onConnected();
		// Reads at most 256 bytes at a time into a pooled array, which goes back to the pool when
		// the loop ends.
		byte[] buffer = BufferPool.obtain(readBufferSize);
		for (int c; running; ) {
			try {
				// wait while the unread input exceeds the limit
				while (true) {
					if (!running || reader.available() < owner.bufferLimit) {
						break;
					}
					try {
						Thread.sleep(owner.pollInterval);
					} catch (Exception ex) {
					}
				}
				// A negative count means the peer closed the stream. onDisconnected is raised only
				// if close has not already cleared running.
				if ((c = input.read(buffer, 0, buffer.length)) < 0) {
					if (running == true) {
						owner.onDisconnected();
						owner.disconnect();
					}
				} else if (c != 0) {
					if (running) {
						synchronized (reader) { // a download thread drains the same buffer (BinaryConnection.read)
							reader.write(buffer, 0, c);
							owner.onData(reader);
						}
					}
				}
			} catch (IOException ioe) {
				// fail disconnects, which calls close and clears running; the break also ends the
				// loop at once.
				owner.fail(owner.NETWORK_ERROR,ioe.toString());
				break;
			}

		}
		BufferPool.release(buffer);
	}

	public final void enqueue(byte[] buffer, int start, int count) {
		writer.enqueue(buffer, start, count);
	}

	/**
	 * Waits 200 ms before clearing running, then shuts down and closes the socket, which unblocks
	 * a read in run. wakeUp lets a waiting writer see that running is false.
	 */
	public final void close() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		running = false;
		try {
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
		writer.wakeUp();
		writer=null;
	}
}
