/*
 * Outcome callbacks for AuthSession: success, restart after authorizing, or errors.
 */
package agent.mail.mailbox.request;

public interface AuthCallback {

	public void onSuccess();
	public void restart();
	public void onInternalError();
	public void onError(Exception error);

}
