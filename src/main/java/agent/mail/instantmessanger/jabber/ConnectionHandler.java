/*
 * Dispatches numbered messages from the network layer to the owning JabberConnection: 1 sends the
 * stream header with an XML declaration, 2 advances the login state, 3 and 4 report a disconnect
 * to the account.
 */
package agent.mail.instantmessanger.jabber;

import android.os.Handler;
import android.os.Message;

class ConnectionHandler extends Handler {

	final JabberConnection connection;

	ConnectionHandler(JabberConnection jabberConnection) {
		connection = jabberConnection;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			
			case 1: {
				connection.sendStreamHeader(true);
				break;
			}
			
			case 2: {
				connection.advanceState(msg.arg1, msg.obj);
				break;
			}
			
			case 3: {
				connection.account.onDisconnected(ConnectionResult.UNKNOWN);
				break;
			}
			
			case 4: {
				connection.account.onDisconnected(ConnectionResult.CLOSED_BY_SERVER);
				break;
			}
		}
	}
}
