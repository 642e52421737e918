/*
 * PushManager calls these for push messages, request resets and state changes.
 */
package agent.mail.util.c2dm;

import android.content.Intent;

public interface PushStateListener {

	public void onIntent(Intent msg);
	
	public void onReset();
	
	public void onStateChanged(int oldState, int newState);

}
