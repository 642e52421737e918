/*
 * Periodically scans the manager's connections and sends a vCard query on each one whose last
 * activity is older than 120000 ms.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.StoppableWait;

import java.util.Vector;

class IdleSweeper extends StoppableWait {
    final ConnectionManager manager;

    IdleSweeper(ConnectionManager owner) {
        manager = owner;
    }

    @Override
    public final int onUpdate(Object param, Object param2) {
        long currentTime = System.currentTimeMillis();
        // The cast assumes the manager's Vector holds only JabberConnection objects.
        for (JabberConnection connection : (Vector<JabberConnection>) manager.connections) {
            // Connections idle for more than two minutes.
            if (currentTime - connection.lastActivityTime > 120000L) connection.sendVCardQuery();
        }
        return 0;
    }
}
