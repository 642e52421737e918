/*
 * Text watcher that rescans the message for Cyrillic letters after every edit. It sets the
 * activity's latinOnly flag and maxLength to match, then writes a length/limit counter.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import android.text.Editable;
import android.text.TextWatcher;

class SmsLengthWatcher implements TextWatcher {

	final MRIMSendSms activity;
    private StringBuffer buffer;

	SmsLengthWatcher(MRIMSendSms activity) {
		this.activity = activity;
		this.buffer = new StringBuffer();
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {}

	@Override
	public void afterTextChanged(Editable editable) {
        // The defaults are reset on every change, so deleting the last Cyrillic letter brings back
        // the 141 limit.
        activity.latinOnly = true;
        activity.maxLength = 141;
        int l = editable.length();
        // any Cyrillic character lowers the limit
        do {
            if (--l < 0)
                break;
            char c = editable.charAt(l);
            // The loop goes on only when c is outside both letter ranges and is neither of the two
            // extra letters; any match falls through to the lower limit.
            if (c < '\u0410' || c > '\u042F') {
	            if (c < '\u0430' || c > '\u044F') {
	                if (c != '\u0451' && c != '\u0401')
	                	continue;
	            }
            }
            activity.latinOnly = false;
            activity.maxLength = 41;
            break;
        } while (true);
        // The buffer is reused between edits; e.g. 12 characters with no Cyrillic letter show
        // "12/141".
        buffer.setLength(0);
        buffer.append(editable.length()).append('/').append(activity.maxLength);
        activity.symbolCounter.setText(buffer);
	}
}
