/*
 * Screen for editing up to three phone numbers. The fields are filled from the phone0 to phone2
 * extras, and the save button's listener returns normalized numbers under the same keys.
 * MRIMSendSms also uses normalizePhone for its spinner.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import agent.mail.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

public class AddContactPhoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_phone);
		
		Intent intent = getIntent();
		
		String phone = intent.getStringExtra("phone0");
		if (phone != null)
			((EditText)findViewById(R.id.add_phone_phone_0)).setText(phone);
		
		phone = intent.getStringExtra("phone1");
		if (phone != null)
			((EditText)findViewById(R.id.add_phone_phone_1)).setText(phone);
		
		phone = intent.getStringExtra("phone2");
		if (phone != null)
			((EditText)findViewById(R.id.add_phone_phone_2)).setText(phone);
		
		((Button)findViewById(R.id.add_phone_save)).setOnClickListener(new SavePhonesClickListener(this));
	}
	
    /**
     * Returns null for null or empty input. A leading 8 becomes +7, so "89001234567" gives
     * "+79001234567". Otherwise a plus sign is added if absent, so "123" gives "+123", and a
     * number that already starts with a plus sign is kept as it is.
     */
    public static String normalizePhone(String s) {
    	String phone = null;
    	if (s != null && s.length() > 0) {
        	StringBuffer buff = new StringBuffer();
        	if (s.startsWith("8")) {
        		buff.append("+7");
        		buff.append(s.substring(1));
        		
        	} else {
        		if (!s.startsWith("+"))
        			buff.append('+');
        		buff.append(s);
        	}
        	phone = buff.toString();
    	}
    	return phone;
    }
}
