/*
 * Holds one shared ConnectionManager and a Vector of connections that IdleSweeper scans.
 * getInstance creates it lazily, and every constructor call also replaces the shared instance.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.StoppableWait;

import java.util.Vector;

public class ConnectionManager {

    public static ConnectionManager instance;
    public static ConnectionManager getInstance() {
        if (instance == null) instance = new ConnectionManager();
        return instance;
    }

    Vector connections;
    StoppableWait idleChecker;

    public ConnectionManager() {
        connections = new Vector();
        instance = this;
    }
}
