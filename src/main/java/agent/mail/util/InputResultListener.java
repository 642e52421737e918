/*
 * Receives whether confirm was pressed, plus the entered text.
 */
package agent.mail.util;

public interface InputResultListener {
	public void onResult(boolean pressedOk, String message);
}
