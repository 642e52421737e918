/*
 * Button handler for a chat-screen dialog that cancels the dialog, so any cancel listener runs
 * before it closes.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	final MrimChatActivity activity;

	DialogCancelListener(MrimChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
