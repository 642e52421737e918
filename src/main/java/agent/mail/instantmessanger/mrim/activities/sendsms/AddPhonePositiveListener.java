/*
 * Yes-button handler of the no-phones dialog. It does the same as AddPhoneClickListener: it opens
 * the phone form filled from the contact's phones and expects a result under
 * INTENT_RESULT_ADD_PHONE.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import android.content.DialogInterface;
import android.content.Intent;

class AddPhonePositiveListener implements DialogInterface.OnClickListener {

	final MRIMSendSms activity;

	AddPhonePositiveListener(MRIMSendSms mrimsendsms) {
		activity = mrimsendsms;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		Intent intent = new Intent(activity, AddContactPhoneActivity.class);
		if (activity.chatContact != null) {
			String phones[] = activity.chatContact.getPhones();
			if (phones != null) {
				int j = 0;
				// Phone i goes under the key "phone" plus i, so the second phone is sent as
				// phone1.
				for (int l = phones.length; j < l; ++j)
					intent.putExtra((new StringBuffer("phone")).append(j).toString(), phones[j]);
			}
		}
		activity.startActivityForResult(intent, MRIMSendSms.INTENT_RESULT_ADD_PHONE);
	}
}
