/*
 * Holds host, port, credentials and an SSL flag that defaults to off.
 */
package agent.mail.instantmessanger;

class ConnectionConfig {
    String host;
    int port;
    boolean useSsl = false;
    String username;
    String password;
}
