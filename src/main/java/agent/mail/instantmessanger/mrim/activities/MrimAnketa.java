/*
 * Shows a contact's profile screen for one account and lets the user add the contact or open a
 * chat with it. onCreate reads the account id, contact id and nickname from the intent, finds the
 * account and looks the contact up, building a placeholder contact when none exists. The
 * isNewContact flag records that case and is passed to the service both when the service is ready
 * and when the screen is destroyed. onServiceReady fills the fields already known and wires the
 * two buttons, whose listeners write back into contact. onServiceMessage then fills the fetched
 * profile fields (19), hides the photo block (600) or shows the avatar (6).
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.mrim.ContactData;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.util.BitmapMessage;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MrimAnketa extends IMServiceConnectedActivity {

	private TextView photoTitleView;
	private TextView photoLoadingView; 
	
	private TextView emailTitleView;
	private TextView nicknameTitleView;
	private TextView firstNameTitleView;
	private TextView lastNameTitleView;
	private TextView sexTitleView;
	private TextView ageTitleView;
	private TextView birthdayTitleView;
	private TextView locationTitleView;
	private TextView phoneTitleView;
	private TextView clientTypeTitleView;
	
	private EditText emailView;
	private EditText nicknameView;
	private TextView firstNameView;
	private TextView lastNameView;
	private TextView sexView;
	private TextView ageView;
	private TextView birthdayView;
	private TextView locationView;
	private TextView phoneView;
	private TextView clientTypeView;

	/**
	 * Account key from the intent, used for both account lookups through findContact with type 1.
	 */
	private String profileId;
	/**
	 * Contact key and nickname from the intent; package-visible so the click listeners can create
	 * the contact from them.
	 */
	String contactId;
	String contactNickname;

	/**
	 * Account that owns the contact; both listeners call createContact on it.
	 */
	MrimAccount	contactList;

	/**
	 * Either the listed contact or, while isNewContact is true, a placeholder built with false as
	 * third argument; the listeners may replace it with one built with true.
	 */
	MrimContact2 contact;
	/**
	 * True when findByKey found no such contact in onCreate; it decides whether the add button is
	 * shown and whether opening a chat creates the contact first.
	 */
	boolean	isNewContact;
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Runs after super.onDestroy and passes the final contact, possibly one a listener
		// replaced, together with the new-contact flag.
		AgentRuntime.imService.updateContactFlags(contact, true, isNewContact);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// getStringExtra yields null for an absent extra; onServiceReady hides the email or
		// nickname row when its value is null or empty.
		profileId = intent.getStringExtra("profileid");
		contactId = intent.getStringExtra("contactid");
		contactNickname = intent.getStringExtra("contactnickname");
		
		setContentView(R.layout.mrim_contact_info);
		
		emailView = (EditText)findViewById(R.id.mrim_contact_info_contact_email);
		nicknameView = (EditText)findViewById(R.id.mrim_contact_info_contact_nickname);
		firstNameView = (TextView)findViewById(R.id.mrim_contact_info_contact_firstname);
		lastNameView = (TextView)findViewById(R.id.mrim_contact_info_contact_lastname);
		sexView = (TextView)findViewById(R.id.mrim_contact_info_contact_sex);
		ageView = (TextView)findViewById(R.id.mrim_contact_info_contact_age);
		birthdayView = (TextView)findViewById(R.id.mrim_contact_info_contact_birthday);
		locationView = (TextView)findViewById(R.id.mrim_contact_info_contact_location);
		phoneView = (TextView)findViewById(R.id.mrim_contact_info_contact_phone);
		clientTypeView = (TextView)findViewById(R.id.mrim_contact_info_contact_client_type);

		emailTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_email_title);
		nicknameTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_nickname_title);
		firstNameTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_firstname_title);
		lastNameTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_lastname_title);
		sexTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_sex_title);
		ageTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_age_title);
		birthdayTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_birthday_title);
		locationTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_location_title);
		phoneTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_phone_title);
		clientTypeTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_client_type_title);
		
		photoTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_photo_title);
		photoLoadingView = (TextView)findViewById(R.id.mrim_contact_info_contact_photo_loading);
		
		// onCreate runs before onServiceReady, so this lookup goes through the static
		// AgentRuntime.imService. The result is cast and used without a null check, so profileId
		// must name an existing account.
		contactList = (MrimAccount)AgentRuntime.imService.findContact(1, profileId);

		contact = (MrimContact2)contactList.findByKey(contactId);
		isNewContact = (contact == null);
		
		// An unknown contact gets a placeholder from createContact with false, so the screen
		// always has a contact object. The add and open-chat listeners later create it again with
		// true.
		if (isNewContact){
			contact = (MrimContact2) contactList.createContact(contactId, contactNickname, false);
		}

	}	

	@Override
	protected  void onStop() 
	{
		super.onStop();		
	}

	@Override
	protected final void  onServiceReady()
	{

		// Reads the account again through the bound service to pick a notice: online shows
		// loading, offline shows the offline text. Message 19 later hides both.
		MrimAccount account = (MrimAccount)service.findContact(1, profileId);

		TextView loadingView = (TextView)findViewById(R.id.mrim_contact_info_loading);
		TextView offlineView = (TextView)findViewById(R.id.mrim_contact_info_offline);
		
		if (account.isOnline()){
			loadingView.setVisibility(View.VISIBLE);
			offlineView.setVisibility(View.GONE);
		}
		else
		{
			loadingView.setVisibility(View.GONE);
			offlineView.setVisibility(View.VISIBLE);			
		}
			
		
		// Email and nickname rows come straight from the intent values; a null or empty value
		// hides both the value and its title.
		if (contactId != null && contactId.length() > 0){
			emailView.setVisibility(View.VISIBLE);
			emailTitleView.setVisibility(View.VISIBLE);
			emailView.setText(contactId);
		}
		else{
			emailView.setVisibility(View.GONE);
			emailTitleView.setVisibility(View.GONE);
		}
		
		if (contactNickname != null && contactNickname.length() > 0){
			nicknameView.setVisibility(View.VISIBLE);
			nicknameTitleView.setVisibility(View.VISIBLE);
			nicknameView.setText(contactNickname);
		}
		else{
			nicknameView.setVisibility(View.GONE);
			nicknameTitleView.setVisibility(View.GONE);
		}

		// The photo title and loading text stay visible until message 600 hides them or message 6
		// replaces them.
		photoTitleView.setVisibility(View.VISIBLE);
		photoLoadingView.setVisibility(View.VISIBLE);
		
		// setStatus receives the same three arguments that onDestroy later passes to
		// updateContactFlags.
		service.setStatus(contact, true, isNewContact);
		service.login(profileId, contactId);

		Button btn = (Button) findViewById(R.id.add);
		// The add button exists only for contacts not yet on the list; for a listed contact it is
		// removed from the layout with GONE.
		if (isNewContact) {
			btn.setOnClickListener(new AddContactClickListener(this));
		}
		else{
			btn.setVisibility(View.GONE);
		}
		
		View btnOpenChat = findViewById(R.id.open_chat);
		// Open chat is wired for every contact; its listener creates the contact first when
		// isNewContact is true.
		btnOpenChat.setOnClickListener(new OpenChatClickListener(this));

	}

	@Override
	protected final void onServiceMessage(Message msg)
	{
		// Dispatches on msg.what; codes other than 19, 600 and 6 are ignored.
		switch(msg.what)
		{
		// получены данные анкеты
		case 19:
				// Profile data has arrived, so neither the loading nor the offline notice applies
				// any more.
				TextView loadingView = (TextView)findViewById(R.id.mrim_contact_info_loading);
				TextView offlineView = (TextView)findViewById(R.id.mrim_contact_info_offline);
				loadingView.setVisibility(View.GONE);
				offlineView.setVisibility(View.GONE);

				// msg.obj must hold a non-empty list of ContactData. Only the first entry is
				// shown, and the reference is cleared from the message after the cast.
				ArrayList<ContactData> resultList = (ArrayList<ContactData>)msg.obj;
				msg.obj = null;
				ContactData resultContactData = resultList.get(0);
				
				String firstName = resultContactData.getFirstName();
				if (firstName != null && firstName.length() > 0){
					firstNameView.setVisibility(View.VISIBLE);
					firstNameTitleView.setVisibility(View.VISIBLE);
					firstNameView.setText(firstName);
				}
				else{
					firstNameView.setVisibility(View.GONE);
					firstNameTitleView.setVisibility(View.GONE);
				}
				
				String lastName = resultContactData.getLastName();
				if (lastName != null && lastName.length() > 0){
					lastNameView.setVisibility(View.VISIBLE);
					lastNameTitleView.setVisibility(View.VISIBLE);
					lastNameView.setText(lastName);
				}
				else{
					lastNameView.setVisibility(View.GONE);
					lastNameTitleView.setVisibility(View.GONE);
				}
				
				// The getEmail value is read as a sex code: "1" and "2" map to the male and female
				// strings, and any other value, null included, hides the row.
				String sex = resultContactData.getEmail();
				if ("1".equals(sex)){
					sex = getResources().getString(R.string.mrim_contact_info_contact_sex_male);
				}
				else if ("2".equals(sex)){
					sex = getResources().getString(R.string.mrim_contact_info_contact_sex_female);
				}
				else{
					sex = null;
				}
				if (sex != null && sex.length() > 0){
					sexView.setVisibility(View.VISIBLE);
					sexTitleView.setVisibility(View.VISIBLE);
					sexView.setText(sex);
				}
				else{
					sexView.setVisibility(View.GONE);
					sexTitleView.setVisibility(View.GONE);
				}

				String age = null;
				long agesecLeft = 0;
				// The getPhone value is treated as a yyyy-MM-dd birthday. It is shown unchanged
				// further down even when it cannot be parsed.
				String birthday = resultContactData.getPhone();
				if (birthday != null && birthday.length() > 0){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					// A parse failure is swallowed by the catch below and leaves age null, so only
					// the age row is hidden.
					try {
						Calendar cal = Calendar.getInstance();
						Date bdDate = formatter.parse(birthday);
						// A birthday exactly equal to now, or a future one (difference not above
						// zero), yields no age.
						if (!cal.getTime().equals(bdDate)){
							agesecLeft = cal.getTimeInMillis() - bdDate.getTime();
							if (agesecLeft > 0){
								// возраст в годах: разница дат, отсчитанная от 1970 года
								Date left = new Date(agesecLeft);
								// The millisecond difference becomes a Date counted from the 1970
								// epoch, while getYear counts from 1900, so subtracting 70 leaves
								// whole years. A gap of 25 years and a few days gives getYear 95
								// and age 25. From here agesecLeft holds years, not milliseconds,
								// and the word choice below relies on that.
								agesecLeft = left.getYear() - 70;
								age = String.valueOf(agesecLeft);
								}
						}
					}
					catch (Exception ex){
						
					}
					
				}				

				if (age != null && age.length() > 0){
					ageView.setVisibility(View.VISIBLE);
					ageTitleView.setVisibility(View.VISIBLE);
					
					// Three resource strings are the year-word forms chosen by the number: let for
					// 5 to 20 and for last digits 0 and 5 to 9, god for last digit 1, goda for
					// last digits 2 to 4.
					String god = getResources().getString(R.string.mrim_contact_info_contact_age_god);
					String goda = getResources().getString(R.string.mrim_contact_info_contact_age_goda);
					String let = getResources().getString(R.string.mrim_contact_info_contact_age_let);

					StringBuffer sb = new StringBuffer(age);
					sb.append(" ");
					long sec = agesecLeft;
					long lastdigit  = sec % 10;
					// The 5 to 20 range is tested first so that 11 to 14 take let despite their
					// last digit. For example, 12 gives let, 21 gives god, 23 gives goda, 25 gives
					// let, 3 gives goda.
					if (sec >=5 && sec <= 20 ){
						sb.append(let);
					}
					else if (lastdigit == 1){
						sb.append(god);
					}
					else if (lastdigit >= 2 && lastdigit <= 4){
						sb.append(goda);
					}
					else{
						sb.append(let);						
					}

					ageView.setText(sb);
				}
				else{
					ageView.setVisibility(View.GONE);
					ageTitleView.setVisibility(View.GONE);
				}
				
				if (birthday != null && birthday.length() > 0){				
					birthdayView.setVisibility(View.VISIBLE);
					birthdayTitleView.setVisibility(View.VISIBLE);
					birthdayView.setText(birthday);
				}
				else{
					birthdayView.setVisibility(View.GONE);
					birthdayTitleView.setVisibility(View.GONE);
				}
				
				// Location is taken from getMobile and the phone row from getWebsite; each row
				// hides itself when its value is null or empty.
				String location = resultContactData.getMobile();
				if (location != null && location.length() > 0){
					locationView.setVisibility(View.VISIBLE);
					locationTitleView.setVisibility(View.VISIBLE);
					locationView.setText(location);
				}
				else{
					locationView.setVisibility(View.GONE);
					locationTitleView.setVisibility(View.GONE);
				}
				
				String phone = resultContactData.getWebsite();
				if (phone != null && phone.length() > 0){
					phoneView.setVisibility(View.VISIBLE);
					phoneTitleView.setVisibility(View.VISIBLE);
					phoneView.setText(phone);
				}
				else{
					phoneView.setVisibility(View.GONE);
					phoneTitleView.setVisibility(View.GONE);
				}
				
				StringBuffer clientType = null;
				// The getHomepage text is matched by substring against marker strings in a fixed
				// order, and the first hit picks the description. Text containing two markers
				// therefore gets the earlier one, and both win_mobile markers share one
				// description. No match leaves clientType null and hides the row.
				String clientTypeHtml = resultContactData.getHomepage();
				if (clientTypeHtml != null && clientTypeHtml.length() > 0){
					Resources res = getResources();
					if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_win_agent))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_win_agent_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_android_agent))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_android_agent_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_iphone_agent))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_iphone_agent_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_j2me_agent))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_j2me_agent_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_mac_agent))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_mac_agent_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_symbian_agent))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_symbian_agent_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_web_agent))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_web_agent_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_win_mobile))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_win_mobile_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_win_mobile_2))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_win_mobile_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_wphone_agent))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_wphone_agent_desc));
					}
					else if (clientTypeHtml.contains(res.getString(R.string.contact_user_agent_wphone_icq))){
						clientType = new StringBuffer(res.getString(R.string.contact_user_agent_wphone_icq_desc));
					}
				}
				
				// Version (getPhone2) and build (getDepartment) are appended, each with its label,
				// only when a client type was recognised; either is skipped when empty.
				if (clientType != null && clientType.length() > 0){
					String version = resultContactData.getPhone2();
					if (version != null && version.length() > 0){
						clientType = clientType.append(" ").append(getText(R.string.version)).append(" ").append(version);
					}
					
					String build = resultContactData.getDepartment();
					if (build != null && build.length() > 0){
						clientType = clientType.append(" ").append(getText(R.string.build)).append(" ").append(build);
					}
					
					clientTypeView.setVisibility(View.VISIBLE);
					clientTypeTitleView.setVisibility(View.VISIBLE);					
					clientTypeView.setText(clientType.toString());
				}
				else{
					clientTypeView.setVisibility(View.GONE);
					clientTypeTitleView.setVisibility(View.GONE);					
				}				

			break;

		// скрываем блок фото
		case 600:
				// Message 600 removes the photo title and loading text; the avatar view itself is
				// left as it is.
				photoLoadingView.setVisibility(View.GONE);
				photoTitleView.setVisibility(View.GONE);
			break;

			// получен аватар контакта
			case 6:

				// An avatar is applied only when bm.flag is set and the bitmap's source id matches
				// contactId ignoring case, so avatars for other contacts are skipped.
				BitmapMessage bm = (BitmapMessage) msg.obj;

				if (bm.flag) {

					if (bm.getSource().getId().equalsIgnoreCase(contactId)) {
						ImageView avatar = (ImageView) findViewById(R.id.mrim_contact_info_avatar);
						Bitmap rawAvatarBmp = bm.getBitmap();							
						
						// A null bitmap hides the avatar and turns the loading text into the
						// no-photo notice, which stays visible with the title.
						if (rawAvatarBmp != null) {								
							avatar.setImageBitmap(rawAvatarBmp);
							photoLoadingView.setVisibility(View.GONE);
						}
						else
						{
							avatar.setVisibility(View.GONE);
							photoLoadingView.setText(R.string.no_photo);
						}
					}								
				}
				break;
		}
	}

}
