/*
 * Forwards every Message this Handler receives to the chat activity's handleChatMessage, on the
 * thread of the handler's Looper.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.os.Handler;
import android.os.Message;

class ChatHandler extends Handler {
	final MrimChatActivity activity;

	ChatHandler(MrimChatActivity activity_Arg) {
		activity = activity_Arg;
	}

	@Override 
	public void handleMessage(Message msg) 
	{
		activity.handleChatMessage(msg);
	}
}
