/*
 * Send-button handler that returns the spinner's selected phone and the typed text as extras phone
 * and message with RESULT_OK, then closes the screen. The activity that started it receives them
 * as its result.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SendClickListener implements View.OnClickListener {

	final MRIMSendSms activity;

	SendClickListener(MRIMSendSms mrimsendsms) {
		activity = mrimsendsms;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("phone", activity.phoneNumbers[activity.phoneSpinner.getSelectedItemPosition()]);
		intent.putExtra("message", activity.messageInput.getText().toString());
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
