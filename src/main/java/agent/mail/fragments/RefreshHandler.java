/*
 * Handler that calls the fragment's processEventQueue for every message, whatever its contents.
 */
package agent.mail.fragments;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	final ContactListFragment fragment;
	
	RefreshHandler(ContactListFragment ctx) {
		fragment = ctx;
	}
	
	public void handleMessage(Message msg) {
	    fragment.processEventQueue();
	}
	
}
