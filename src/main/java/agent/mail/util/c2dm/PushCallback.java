/*
 * Marker type for PushRequest.listener. It declares no methods.
 */
package agent.mail.util.c2dm;

public interface PushCallback {
}
