/*
 * Activity for writing an SMS to one contact's phone. Once the service is ready, the contact's
 * phones fill a spinner, or a dialog offers to add some. Phones added through
 * AddContactPhoneActivity are saved with setContactLabel, and service message 20 reports the
 * outcome. SmsLengthWatcher keeps latinOnly, maxLength and the counter in step with the text, and
 * SendClickListener returns the chosen phone and the text as the result.
 */
package agent.mail.instantmessanger.mrim.activities.sendsms;

import agent.mail.R;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class MRIMSendSms extends IMServiceConnectedActivity {

	// dialogs
	private static final int DIALOG_ADD_PHONE = 1;
	private static final int DIALOG_OPERATION_FAILED = 2;
	
	// intent results
	static final int INTENT_RESULT_SMILEY = 1;
	static final int INTENT_RESULT_ADD_PHONE = 2;
	
	// arguments from Intent
	private String profileId;
	private String contactId;
	private String initialMessage;

	Spinner phoneSpinner;
	/**
	 * Non-null only while a phone save is running; it is cleared when message 20 for this contact
	 * arrives.
	 */
	private ProgressDialog progressDialog6;

	EditText messageInput;
	TextView symbolCounter;

	/**
	 * Current input limit: 141 for text with no Cyrillic letter and 41 otherwise, set by
	 * applyLengthLimit and SmsLengthWatcher.
	 */
	int maxLength;
	boolean latinOnly = true;

	private MrimAccount contact;
	MrimContact2 chatContact;
	
	/**
	 * Normalized phones in the same order as the spinner items, which lets SendClickListener index
	 * this array by spinner position.
	 */
	String[] phoneNumbers;
	
	private View.OnClickListener smileyClickListener = new OpenSmileysClickListener(this);
	private View.OnClickListener sendClickListener = new SendClickListener(this);
	private View.OnClickListener addPhoneClickListener = new AddPhoneClickListener(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case INTENT_RESULT_SMILEY:
			if (resultCode != RESULT_CANCELED) {
				CharSequence pattern = data.getCharSequenceExtra("smileyPattern");
				if (pattern != null)
					messageInput.append(pattern);
			}
			break;
			
		case INTENT_RESULT_ADD_PHONE:
			// Cancelling the phone form closes the whole send screen, even if phones were loaded
			// before.
			if (resultCode == RESULT_CANCELED) {
				finish();
				
			} else {
				String phone1 = data.getStringExtra("phone0");
				String phone2 = data.getStringExtra("phone1");
				String phone3 = data.getStringExtra("phone2");
				StringBuffer buf = new StringBuffer();
				// Non-empty numbers are joined by commas and blanks are skipped, so phone0 "+7900"
				// and phone2 "+7911" give "+7900,+7911".
				if (phone1 != null && phone1.length() > 0)
					buf.append(phone1);
				if (phone2 != null && phone2.length() > 0)
					buf.append(',').append(phone2);
				if (phone3 != null && phone3.length() > 0)
					buf.append(',').append(phone3);
				
				contact.setContactLabel(chatContact, buf.toString());
				Resources resources = getResources();
				// The progress dialog stays up until onServiceMessage gets message 20 for this
				// contact.
				progressDialog6 = ProgressDialog.show(MRIMSendSms.this, resources.getString(R.string.string_mailru_mobile_agent), resources.getString(R.string.saving), true);
			}
			break;
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		profileId = intent.getStringExtra("profileid");
		contactId = intent.getStringExtra("contactid");
		initialMessage = intent.getStringExtra("message");

		setContentView(R.layout.sendsms);
		messageInput = (EditText) findViewById(R.id.send_sms_message_text);
		messageInput.addTextChangedListener(new SmsLengthWatcher(this));
		
		phoneSpinner = (Spinner) findViewById(R.id.send_sms_phone_number);

		symbolCounter = (TextView) findViewById(R.id.send_sms_symbols_left);
		((Button)findViewById(R.id.send_sms_add_smiley_button)).setOnClickListener(smileyClickListener);
		((Button)findViewById(R.id.send_sms_send_button)).setOnClickListener(sendClickListener);
		((Button)findViewById(R.id.send_sms_add_phone_button)).setOnClickListener(addPhoneClickListener);

		// With no starting text the field stays empty, and onStart writes the counter.
		if (initialMessage == null || initialMessage.length() <= 0)
			return;
			
		String message = initialMessage;
		int l = message.length();
		// The scan runs from the end; e.g. a 200-character text with no Cyrillic letter is cut to
		// 141 characters, and one containing any such letter is cut to 41.
		int limit = 141;

		// Cyrillic text allows a shorter message
		for (int j = l - 1; j >= 0; j--) {
			char c = message.charAt(j);
			if (c >= 'А' && c <= 'Я' || c >= 'а' && c <= 'я' || c == 'ё' || c == 'Ё') {
				limit = 41;
				break;
			}
		}
		// setText runs SmsLengthWatcher, which updates latinOnly, maxLength and the counter for
		// the trimmed text.
		messageInput.setText(message.length() > limit ? message.substring(0, limit) : message);
	}

	@Override
	protected final void onServiceReady() {
		// The account is looked up by protocol type 1 and profile id; loadPhoneNumbers needs
		// chatContact to be set first.
		contact = (MrimAccount)service.findContact(1, profileId);
		chatContact = (MrimContact2)contact.findContact(contactId);
		loadPhoneNumbers();
	}

	private void loadPhoneNumbers() {
		int phoneCount = chatContact.getPhoneCount();
		// With no phones, the add-phone dialog is shown and the spinner gets no adapter.
		if (phoneCount == 0) {
			showDialog(DIALOG_ADD_PHONE);
			return;
			
		} else {
			phoneNumbers = new String[phoneCount];
			String[] numbers = chatContact.getPhones();
			for (int i=0; i<phoneCount; ++i)
				phoneNumbers[i] = AddContactPhoneActivity.normalizePhone(numbers[i]);
			
			ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, phoneNumbers);
			arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			phoneSpinner.setAdapter(arrayadapter);
		}
	}

	@Override
	protected final void onServiceMessage(Message msg) {
		switch (msg.what) {
		case 20:
			MrimContact2 c = (MrimContact2)msg.obj;
			// obj is cleared once read, and messages about other contacts are ignored.
			msg.obj = null;
			if (c.equals(chatContact)) {
				if (progressDialog6 != null) {
					progressDialog6.dismiss();
					progressDialog6 = null;
				}
				// An arg1 of 0 rebuilds the spinner from the saved phones; any other value shows
				// the failure dialog.
				if (msg.arg1 == 0)
					loadPhoneNumbers();
				else
					showDialog(DIALOG_OPERATION_FAILED);
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int i) {
		Resources resources = getResources();
		AlertDialog dialog = null;
		AlertDialog.Builder builder;
		
		switch (i) {
		case DIALOG_ADD_PHONE:
			builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the user must choose: yes opens the phone form
			// and no closes the activity.
			builder.setMessage(resources.getString(R.string.send_sms_no_phones))
					 .setCancelable(false)
					 .setPositiveButton(resources.getString(R.string.yes), new AddPhonePositiveListener(this))
					 .setNegativeButton(resources.getString(R.string.no), new NoCancelListener(this));
			dialog = builder.create();
			break;

		case DIALOG_OPERATION_FAILED:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(resources.getString(R.string.operation_unsuccess))
			 .setCancelable(false)
			 .setPositiveButton(resources.getString(R.string.ok), new DismissDialogListener(this));
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onRestart();
		// Sets the input filter again for the current latinOnly value when the screen comes back.
		applyLengthLimit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		applyLengthLimit();
		// The watcher runs only on text changes, so the counter for an empty field is written
		// here, e.g. "0/141".
		if (messageInput.length() == 0) {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append('0').append('/').append(this.maxLength);
            symbolCounter.setText(stringbuffer);
		}
	}
	
	private void applyLengthLimit() {
		// A LengthFilter blocks typing past maxLength but does not trim text already in the field.
		maxLength = latinOnly ? 141 : 41;
	    InputFilter[] as = {new InputFilter.LengthFilter(maxLength)};
		messageInput.setFilters(as);
	}
}
