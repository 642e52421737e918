/*
 * Opens AddContactPhoneActivity for result INTENT_RESULT_ADD_PHONE and passes the chat contact's
 * current phones as extras phone0, phone1 and so on, so the form opens already filled.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import android.content.Intent;
import android.view.View;

class AddPhoneClickListener implements View.OnClickListener {

	final MRIMSendSms activity;

	AddPhoneClickListener(MRIMSendSms mrimsendsms) {
		activity = mrimsendsms;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, AddContactPhoneActivity.class);
		if (activity.chatContact != null) {
			String phones[] = activity.chatContact.getPhones();
			if (phones != null) {
				int i = 0;
				// The form reads only phone0 to phone2, so a fourth or later phone is sent but not
				// shown.
				for (int j = phones.length; i < j; ++i)
					intent.putExtra((new StringBuffer("phone")).append(i).toString(), phones[i]);

			}
		}
		activity.startActivityForResult(intent, MRIMSendSms.INTENT_RESULT_ADD_PHONE);
	}
}
