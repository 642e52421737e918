/*
 * Button handler for a chat-screen dialog that dismisses it directly, without running the dialog's
 * cancel listener.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final MrimChatActivity activity;

	DialogDismissListener(MrimChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
