package agent.mail.instantmessanger.icq;

import agent.mail.networking.FramedConnection;

import android.os.AsyncTask;

import java.net.InetAddress;

/**
 * The login step: resolves the login server off the main thread, then connects to it. The server's
 * frames go to the protocol's event handler, which runs the key and password exchange.
 */
class LoginTask extends AsyncTask<Void, Void, Boolean> {
    private final IcqProtocol protocol;
    private final String host;
    private final int port;

    LoginTask(IcqProtocol protocol) {
        this.protocol = protocol;
        this.host = protocol.roster.getGroupName();
        this.port = protocol.roster.getGroupId();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            InetAddress.getByName(host);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean resolved) {
        if (protocol.state != 3) {
            return;
        }
        if (!resolved.booleanValue()) {
            IcqProtocol.fail(protocol, 3);
            return;
        }
        IcqProtocol.resetSequence(protocol);
        protocol.connection = new FramedConnection(protocol.eventHandler);
        protocol.connection.connect(host, port);
    }
}
