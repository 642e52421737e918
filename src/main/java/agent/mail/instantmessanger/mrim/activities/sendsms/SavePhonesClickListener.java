/*
 * Save-button handler of AddContactPhoneActivity. It reads the three fields, normalizes each one,
 * returns them as phone0 to phone2 with RESULT_OK, and closes the form.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import agent.mail.R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

class SavePhonesClickListener implements View.OnClickListener {

	final AddContactPhoneActivity activity;

	SavePhonesClickListener(AddContactPhoneActivity addContactPhoneActivity) {
		activity = addContactPhoneActivity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// An empty field normalizes to null, so MRIMSendSms skips it when joining the numbers;
		// e.g. "8900" comes back as "+7900".
		intent.putExtra("phone0", AddContactPhoneActivity.normalizePhone(((EditText)activity.findViewById(R.id.add_phone_phone_0)).getText().toString()));
		intent.putExtra("phone1", AddContactPhoneActivity.normalizePhone(((EditText)activity.findViewById(R.id.add_phone_phone_1)).getText().toString()));
		intent.putExtra("phone2", AddContactPhoneActivity.normalizePhone(((EditText)activity.findViewById(R.id.add_phone_phone_2)).getText().toString()));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
