package agent.mail.instantmessanger.jabber;

/**
 * Connection result enumeration
 */
public enum ConnectionResult {
    /**
     * LoginCallback gives CONNECTION_FAILED when no token was received and AUTORIZATION_FAILED
     * otherwise.
     */
    SUCCESS,                    // Connection success
    AUTORIZATION_FAILED,        // Credentials incorrect
    CONNECTION_FAILED,          // Connection failed
    CLOSED_BY_SERVER,           // Connection closed by server
    INTERNAL_CONNECT_FAILED,    // Connection internal error
    UNKNOWN                     // Unknown error
}
