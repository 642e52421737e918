/*
 * Opens the smiley picker for result INTENT_RESULT_SMILEY; MRIMSendSms.onActivityResult appends
 * the returned smileyPattern to the message text.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import agent.mail.instantmessanger.mrim.activities.smileys.IMSmilesSelectActivity;

import android.content.Intent;
import android.view.View;

class OpenSmileysClickListener implements View.OnClickListener {

	final MRIMSendSms activity;

	OpenSmileysClickListener(MRIMSendSms mrimsendsms) {
		activity = mrimsendsms;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, IMSmilesSelectActivity.class);
		activity.startActivityForResult(intent, MRIMSendSms.INTENT_RESULT_SMILEY);
	}
}
