/*
 * Listens for one incoming TCP connection on behalf of a ServerConnection and reports the
 * listening port through onListening. After the first accept it attaches that socket and closes
 * the listener. cancel closes the listener, which unblocks accept.
 */
package agent.mail.networking;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class ServerAcceptor extends Thread {

	final ServerConnection owner;
	private ServerSocket serverSocket;

	private boolean running;
	private int port = 2041;
	private int port2 = 443;
	private int localPort;

	public ServerAcceptor(ServerConnection owner) {
		this.owner = owner;
	}

	public void run() {
		running = true;
		// try the preferred port, then the fallback one, then any free port
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException ioe) {
			try {
				serverSocket = new ServerSocket(port2);
			} catch (IOException ioe2) {
				try {
					serverSocket = new ServerSocket(0);
				} catch (IOException ioe3) {
				}
			}
		}
		// Reports the port actually bound, which differs from 2041 when a fallback was used.
		localPort = serverSocket.getLocalPort();
		serverSocket.getInetAddress();
		owner.onListening(serverSocket.getLocalPort());
		try {
			Socket socket = serverSocket.accept();

			// A cancel before accept returns keeps the socket from being attached.
			if (socket != null && running) {
				owner.attachSocket(socket);
				owner.onConnected();
			}
			serverSocket.close();
		} catch (Exception ex) {
		}
	}

	public final void cancel() {
		running = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException ex) {
		}
	}
}
