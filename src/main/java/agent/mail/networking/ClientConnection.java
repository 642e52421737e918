/*
 * Base for the client-side TCP connections. connect starts a ClientConnectThread; once a socket
 * opens, a ClientSocketReader thread reads into the shared input buffer and starts a
 * ClientSocketWriter for outgoing bytes. Subclasses decide through onData how buffered input
 * becomes handler messages, and report connect, disconnect, error and drained-write events. Those
 * callbacks run on background threads, so subclasses reach the UI through sendMessage on the
 * Android Handler. disconnect stops both threads and removes the connection from NetworkObserver,
 * which fails each listed connection when the network changes.
 */
package agent.mail.networking;

import agent.mail.instantmessanger.IMService;
import agent.mail.util.DataBuffer;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.Socket;

public abstract class ClientConnection {
	final DataBuffer buffer = new DataBuffer();
	/**
	 * When unread input reaches this many bytes, the reader thread sleeps instead of reading. The
	 * default is 4 MiB.
	 */
	int bufferLimit = 4 * 1024 * 1024;

	/**
	 * Milliseconds the socket connect may block.
	 */
	int connectTimeout;
	/**
	 * Milliseconds the reader sleeps between checks while unread input is over the limit.
	 */
	int pollInterval;

	ClientConnectThread connectThread;
	private ClientSocketReader socketReader;
	private final Handler handler;

	public ClientConnection(Handler handler, int connectTimeout, int pollInterval) {
		this.handler = handler;
		this.connectTimeout = connectTimeout;
		this.pollInterval = pollInterval;
	}

	public ClientConnection(Handler handler){
		// Defaults to a 10 s connect timeout and a 2 s poll interval.
		this(handler, 10000, 2000);
	}

	public final String getLocalHost() {
		return socketReader != null ? socketReader.getLocalHostAddress() : null;
	}

	public final synchronized void connect(String host, int port) {
		// Drops bytes left over from an earlier session before any new data arrives.
		buffer.reset();
		// With no network, no thread starts, and onError receives NO_NETWORK_ERROR on the calling
		// thread.
		if (IMService.isNetworkAvailable()){
			NetworkObserver.addListener(this);
			connectThread = new ClientConnectThread(this, host, port);
			connectThread.start();
		}
		else{
			String msg = "no network connection";
			onError(NO_NETWORK_ERROR, msg);
		}
	}

	/**
	 * Each part is closed only if it is present, so a second call finds both null and only removes
	 * the listener again.
	 */
	public synchronized void disconnect() {
		NetworkObserver.removeListener(this);
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (socketReader != null) {
			socketReader.close();
			socketReader = null;
		}
	}

	/**
	 * Bytes are dropped silently when not connected or when bytes is null. Otherwise they are
	 * queued to the writer thread and sent later.
	 */
	public final void write(byte[] bytes, int from, int to) {
		if (isConnected() && bytes != null) {
			ClientSocketReader reader;
			synchronized (this) {
				reader = socketReader;
			}
			if (reader != null) {
				reader.enqueue(bytes, from, to);
			}
		}
	}

	public final void write(byte[] data) {
		if (isConnected() && data != null) {
			ClientSocketReader reader;
			synchronized (this) {
				reader = socketReader;
			}
			reader.enqueue(data, 0, data.length);
		}
	}

	synchronized void attachSocket(Socket socket) {
		socketReader = new ClientSocketReader(this, socket);
		socketReader.start();
	}

	public abstract void onData(DataBuffer buff) throws IOException;

	public abstract void onError(int type, String message);

	public abstract void onDisconnected();

	public abstract void onConnected();

	public abstract void onWriteDrained();

	/**
	 * Disconnects before reporting, so onError sees a connection that is already torn down.
	 */
	public final void fail(int errorType, String error) {
		disconnect();
		onError(errorType, error);
	}

	public final void sendMessage(int msgwhat, int arg1, int arg2, Object obj) {
		final Handler handler = this.handler;
		final Message message = handler.obtainMessage(msgwhat, arg1, arg2, obj);
		message.sendToTarget();
	}

	public final void sendMessage(int what) {
		final Message message = handler.obtainMessage(what);
		message.sendToTarget();
	}

	public final DataBuffer getInputBuffer() {
		return buffer;
	}

	private boolean isConnected() {
		ClientSocketReader sr = socketReader;
		return sr != null && sr.running;
	}

	/**
	 * Sets the cap to 32768 bytes, well below the 4 MiB default, so reading pauses sooner while a
	 * consumer drains the buffer through getInputBuffer.
	 */
	public final void enlargeBufferLimit() {
		bufferLimit = 32768;
	}

	// status message constants
	public static final int NETWORK_ERROR = 3;
	public static final int SECURITY_ERROR = 2;
	public static final int NO_NETWORK_ERROR = 1;

}
