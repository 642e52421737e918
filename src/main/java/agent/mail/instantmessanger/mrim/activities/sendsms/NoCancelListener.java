/*
 * No-button handler of the no-phones dialog: it cancels the dialog and closes the send screen,
 * since there is no number to send to.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import android.content.DialogInterface;

class NoCancelListener implements DialogInterface.OnClickListener {

	final MRIMSendSms activity;

	NoCancelListener(MRIMSendSms mrimsendsms) {
		activity = mrimsendsms;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.cancel();
		activity.finish();
	}
}
