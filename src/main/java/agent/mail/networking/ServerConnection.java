/*
 * Server-side counterpart of ClientConnection. start launches a ServerAcceptor, and the accepted
 * socket gets a ServerSocketReader that fills the shared buffer and calls onData. Outgoing bytes
 * go through that reader's writer thread. stop cancels the acceptor, closes the socket and empties
 * the buffer; the reader and writer threads also call it on their own errors.
 */
package agent.mail.networking;

import agent.mail.util.DataBuffer;

import java.io.IOException;
import java.net.Socket;

public abstract class ServerConnection {

	final DataBuffer buffer = new DataBuffer();
	int maxBufferSize = 4 * 1024 * 1024;
	int pollInterval = 50;

	private ServerAcceptor acceptor;
	private ServerSocketReader connection;

	public final synchronized void start() {
		acceptor = new ServerAcceptor(this);
		acceptor.start();
	}

	synchronized void attachSocket(Socket socket) {
		connection = new ServerSocketReader(this, socket);
		connection.start();
	}

	public final DataBuffer getBuffer() {
		return buffer;
	}

	public final synchronized void stop() {
		if (acceptor != null) {
			acceptor.cancel();
			acceptor = null;
		}
		if (connection != null) {
			connection.close();
			connection = null;
		}
		// Clears unread input so that a later start begins with an empty buffer.
		buffer.reset();
	}

	public final void sendBytes(byte[] bytes, int count) {
		ServerSocketReader conn;
		synchronized (this) {
			conn = connection;
		}
		// Bytes sent before a client has connected are dropped.
		if (conn != null) {
			conn.sendBytes(bytes, count);
		}
	}

	public final void write(byte[] data) {
		ServerSocketReader conn;
		synchronized (this) {
			conn = connection;
		}
		conn.sendBytes(data, data.length);
	}

	/**
	 * Lowers the cap on unread input from 4 MiB to 32768 bytes.
	 */
	public final void enlargeBuffer() {
		maxBufferSize = 32768;
	}

	public abstract void onListening(int port);

	public abstract void onData(DataBuffer buff) throws IOException;

	public abstract void onConnected();

	public abstract void onWriteDrained();
}
