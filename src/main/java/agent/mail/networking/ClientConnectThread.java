/*
 * Resolves the host and opens the TCP socket off the caller's thread, then hands the socket to its
 * ClientConnection, which starts the reader. Failures are reported through owner.fail with a
 * network or security error type.
 */
package agent.mail.networking;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

class ClientConnectThread extends Thread {
	private final String host;
	private final int port;
	private Socket sock;
	final ClientConnection owner;
	private boolean running;

	public ClientConnectThread(ClientConnection owner, String host, int port) {
		this.owner = owner;
		this.host = host;
		this.port = port;
	}

	public void run() {
		InetSocketAddress address = null;
		Socket socket = null;
		running = true;
		try {
			address = new InetSocketAddress(host, port);
			// resolution is retried once before giving up
			if (address.isUnresolved()){
				address = new InetSocketAddress(host, port);
				if (address.isUnresolved()) {
					String msg = "Failed to resolve address: " + host;
					IOException ioe= new IOException(msg);
					throw ioe;
				}
			}
			socket = new Socket();
			// Blocks for up to owner.connectTimeout milliseconds. On failure, owner.fail runs
			// disconnect, which cancels this thread and clears running, so the unconnected socket
			// is not attached below.
			socket.connect(address, owner.connectTimeout);
		}catch (IOException ioe) {
			owner.fail(owner.NETWORK_ERROR, ioe.getMessage());
		} catch (SecurityException ex) {
			owner.fail(owner.SECURITY_ERROR, ex.getMessage());
		}
		this.sock= socket;
		// Cleared under the owner's lock, which disconnect also holds, so a later disconnect does
		// not cancel a thread that has already finished.
		synchronized (owner) {
			owner.connectThread = null;
		}
		if (socket != null && running) {
			owner.attachSocket(socket);
		}
	}

	/**
	 * Clears running so that a socket which connects afterwards is not attached, and closes sock
	 * if it has already been stored.
	 */
	public final void cancel() {
		running = false;
		try {
			if (sock != null) {
				sock.close();
			}
		} catch (IOException ex) {
		}
	}
}
