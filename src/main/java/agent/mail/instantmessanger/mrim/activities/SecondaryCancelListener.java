/*
 * Button handler for a chat-screen dialog that cancels the dialog, running any cancel listener
 * before it closes.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.content.DialogInterface;

class SecondaryCancelListener implements DialogInterface.OnClickListener {
	final MrimChatActivity activity;

	SecondaryCancelListener(MrimChatActivity activity_Arg) {
		activity = activity_Arg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
