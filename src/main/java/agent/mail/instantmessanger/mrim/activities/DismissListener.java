/*
 * Dialog button handler whose only action is to close the dialog it belongs to, whichever button
 * was pressed.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final MrimChatHistory history;

    DismissListener(MrimChatHistory history) {
        this.history = history;
    }

    public void onClick(DialogInterface dialog, int btnId) {
		dialog.dismiss();
	}

}
