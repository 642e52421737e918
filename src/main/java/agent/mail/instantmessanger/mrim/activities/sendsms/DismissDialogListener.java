/*
 * OK-button handler of the operation-failed dialog; it only cancels the dialog and leaves the send
 * screen open.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final MRIMSendSms activity;

	DismissDialogListener(MRIMSendSms mrimsendsms) {
		activity = mrimsendsms;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.cancel();
	}
}
