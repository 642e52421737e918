/*
 * Shows a contact's profile details in a form. onCreate reads the profile id, contact id and
 * nickname from the launching intent, fills in what the intent already provides and, if enabled,
 * starts an avatar download. Once the service is ready, onServiceReady either renders a profile
 * the service already holds or, when it holds none, calls addContactToGroup on an online account
 * and shows a loading or offline label. A later service message with what 36 carries the profile,
 * which showContactInfo renders; clearIcqRequest follows each render path. Each field is shown
 * together with its title only when its text is non-empty.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.R;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.SnacUserInfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ICQUserInfoForm extends IMServiceConnectedActivity {
    /**
     * Intent extras captured in onCreate: profileId selects the account in onServiceReady, and
     * contactId is shown as the uin and appended to the avatar request.
     */
    private String profileId;
    private String contactId;
    private String contactNickname;
    /**
     * Value views; each is toggled together with the title view of the same field declared below.
     */
    private TextView nicknameView;
    private EditText uinEdit;
    private TextView firstNameView;
    private TextView lastNameView;
    private TextView emailView;
    private TextView authRequiredView;
    private TextView ageView;
    private TextView genderView;
    private TextView birthdayView;
    private TextView nicknameTitleView;
    private TextView uinTitleView;
    private TextView firstNameTitleView;
    private TextView lastNameTitleView;
    private TextView emailTitleView;
    private TextView authRequiredTitleView;
    private TextView ageTitleView;
    private TextView genderTitleView;
    private TextView birthdayTitleView;
    private TextView photoTitleView;
    /**
     * Package-visible, unlike the other views, so other classes in this package can reach it.
     */
    TextView photoLoadingView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A missing extra leaves its field null; the checks below treat null the same as an empty
        // string.
        Intent intent = getIntent();
        profileId = intent.getStringExtra("profileid");
        contactId = intent.getStringExtra("contactid");
        contactNickname = intent.getStringExtra("contactnickname");

        // The layout must be set before the findViewById lookups below, which would otherwise
        // return null.
        setContentView(R.layout.icq_contact_info);
        
        nicknameView = (TextView)findViewById(R.id.icq_contact_info_contact_nickname);
        uinEdit = (EditText)findViewById(R.id.icq_contact_info_contact_uin);
        firstNameView = (TextView)findViewById(R.id.icq_contact_info_contact_firstname);
        lastNameView = (TextView)findViewById(R.id.icq_contact_info_contact_lastname);
        emailView = (TextView)findViewById(R.id.icq_contact_info_contact_email);
        authRequiredView = (TextView)findViewById(R.id.icq_contact_info_contact_authrequired);
        ageView = (TextView)findViewById(R.id.icq_contact_info_contact_age);
        genderView = (TextView)findViewById(R.id.icq_contact_info_contact_gender);
        birthdayView = (TextView)findViewById(R.id.icq_contact_info_contact_birthday);

        nicknameTitleView = (TextView)findViewById(R.id.icq_contact_info_contact_nickname_title);
        uinTitleView = (TextView)findViewById(R.id.icq_contact_info_contact_uin_title);
        firstNameTitleView = (TextView)findViewById(R.id.icq_contact_info_contact_firstname_title);
        lastNameTitleView = (TextView)findViewById(R.id.icq_contact_info_contact_lastname_title);
        emailTitleView = (TextView)findViewById(R.id.icq_contact_info_contact_email_title);
        authRequiredTitleView = (TextView)findViewById(R.id.icq_contact_info_contact_authrequired_title);
        ageTitleView = (TextView)findViewById(R.id.icq_contact_info_contact_age_title);
        genderTitleView = (TextView)findViewById(R.id.icq_contact_info_contact_gender_title);
        birthdayTitleView = (TextView)findViewById(R.id.icq_contact_info_contact_birthday_title);
        photoTitleView = (TextView)findViewById(R.id.mrim_contact_info_contact_photo_title);
        photoLoadingView = (TextView) findViewById(R.id.mrim_contact_info_contact_photo_loading);
        
        // The add and cancel buttons get listeners that hold this activity; what they do is
        // defined in OkClickListener and CancelClickListener.
        Button ok = (Button)findViewById(R.id.icq_contact_info_add);
        ok.setOnClickListener(new OkClickListener(this));
        Button cancel = (Button)findViewById(R.id.icq_contact_info_cancel);
        cancel.setOnClickListener(new CancelClickListener(this));
        
        
        // set values to views
        if (contactId != null && contactId.length() > 0) {
            // This is shown before the service replies; showContactInfo later overwrites it with
            // the name from the profile, or hides the row if that name is empty.
            uinEdit.setVisibility(View.VISIBLE);
            uinTitleView.setVisibility(View.VISIBLE);
            uinEdit.setText(contactId);
        } else {
            uinEdit.setVisibility(View.GONE);
            uinTitleView.setVisibility(View.GONE);
        }
        if (contactNickname != null && contactNickname.length() > 0) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameTitleView.setVisibility(View.VISIBLE);
            nicknameView.setText(contactNickname);
        } else {
            nicknameView.setVisibility(View.GONE);
            nicknameTitleView.setVisibility(View.GONE);
        }        

        // Avatar loading is opt-in: the preference defaults to false, so without a saved value no
        // request is made and the photo rows stay hidden.
        SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean photos = preferences.getBoolean("contactlist_show_photo", false);
        if (photos) {
            // The contact id is appended as is; a null contactId appends the text null.
            StringBuffer url = new StringBuffer("http://api.icq.net/expressions/get?f=native&type=buddyIcon&t=");
            url.append(contactId);
            
            // Each onCreate starts a new task, including when the activity is recreated after a
            // configuration change.
            AvatarLoadTask task = new AvatarLoadTask(this, url.toString());
            task.execute();
            photoTitleView.setVisibility(View.VISIBLE);
            photoLoadingView.setVisibility(View.VISIBLE);
        } else {
            photoTitleView.setVisibility(View.GONE);
            photoLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs once the base class has a bound service. When getIcqProtocol returns null, the account
     * is looked up with type 2 and the profile id, addContactToGroup is called with only the
     * contact id if the account is online, and the loading or offline label reflects the
     * connection state. clearIcqRequest runs on both paths.
     */
    @Override
    protected final void onServiceReady() {
        SnacUserInfo info = this.service.getIcqProtocol();
        if (info == null) {
            // The lookup result is cast and dereferenced directly, so profileId must name an
            // existing account of this type.
            IcqAccount account = (IcqAccount) this.service.findContact(2, this.profileId);
            if (account.isOnline()) {
                account.addContactToGroup(this.contactId, null, null, null);
            }
            TextView loadingControl = (TextView)findViewById(R.id.mrim_contact_info_loading);
            TextView offlineControl = (TextView)findViewById(R.id.mrim_contact_info_offline);
            // Online selects the loading label and offline selects the offline label;
            // showContactInfo hides both once a profile arrives.
            if (account.isOnline()) {
                loadingControl.setVisibility(View.VISIBLE);
                offlineControl.setVisibility(View.GONE);
            } else {
                loadingControl.setVisibility(View.GONE);
                offlineControl.setVisibility(View.VISIBLE);
            }
        } else {
            this.showContactInfo(info);
        }
        this.service.clearIcqRequest();
    }
    
    /**
     * Only what 36 is handled; its obj is the SnacUserInfo to render, and any other code is
     * ignored. obj is cleared before rendering, and clearIcqRequest follows as in onServiceReady.
     */
    @Override
    protected final void onServiceMessage(Message msg) {
        switch (msg.what) {
        case 36: {
            SnacUserInfo info = (SnacUserInfo)msg.obj;
            msg.obj = null;
            showContactInfo(info);
            this.service.clearIcqRequest();
            break;
        }
        }
    }

    
    /**
     * Renders a profile. It hides the loading and offline labels, turns each profile field into
     * display text, and then shows or hides each value and title pair depending on whether that
     * text is non-empty.
     */
    private void showContactInfo(SnacUserInfo info) {
        TextView loadingControl = (TextView)findViewById(R.id.mrim_contact_info_loading);
        TextView offlineControl = (TextView)findViewById(R.id.mrim_contact_info_offline);
        loadingControl.setVisibility(View.GONE);
        offlineControl.setVisibility(View.GONE);
        
        // The nickname row is not touched here and keeps the value set from the intent in
        // onCreate.
        info.getNickname();
        String firstName = info.getFirstName();
        String lastName = info.getLastName();
        String email = info.getEmail();
        String authRequired;
        // isEnabled picks the yes or the no string, so this row is filled from a resource in both
        // cases.
        if (info.isEnabled()) {
            authRequired = getString(R.string.yes);
        } else {
            authRequired = getString(R.string.no);
        }
        long age;
        // birthDay holds the age text, not a date, and feeds ageView. An age of 0 becomes an empty
        // string and hides the row; an age of 27 is shown as the text 27.
        int years = info.getAge();
        if (years == 0) {
            age = 0;
        } else {
            age = years;
        }
        String birthDay;
        if (age == 0) {
            birthDay = ""; 
        } else {
            birthDay = String.valueOf(age);
        }
        String sex;
        // Gender 0 gives an empty string and hides the row, 1 gives the female string, and every
        // other value, negatives included, gives the male string.
        int sex1 = info.getGender();
        if (sex1 == 0) {
            sex = "";
        } else if (sex1 == 1) {
            sex = getString(R.string.mrim_contact_info_contact_sex_female);
        } else {
            sex = getString(R.string.mrim_contact_info_contact_sex_male);
        }
        String birthdate;
        // A birth date is built only when the year is positive: day, month and year are joined by
        // slashes in that order, and day and month are used as given.
        int birthYear = info.getBirthYear();
        if (birthYear > 0) {
            StringBuffer dd = new StringBuffer();
            dd.append(info.getBirthDay());
            dd.append("/"); //$NON-NLS-1$
            dd.append(info.getBirthMonth());
            dd.append("/"); //$NON-NLS-1$
            dd.append(info.getBirthYear());
            birthdate = dd.toString(); 
        } else {
            birthdate = "";
        }
        
        // The uin shown comes from the profile name and replaces the contact id set in onCreate;
        // an empty name hides the uin row even if the intent supplied an id.
        String uin = info.getName();
        info.getStatus();
        
        if (uin != null && uin.length() > 0) {
            this.uinEdit.setVisibility(View.VISIBLE);
            this.uinTitleView.setVisibility(View.VISIBLE);
            this.uinEdit.setText(uin);
        } else {
            this.uinEdit.setVisibility(View.GONE);
            this.uinTitleView.setVisibility(View.GONE);
        }
        if (firstName != null && firstName.length() > 0) {
            this.firstNameView.setVisibility(View.VISIBLE);
            this.firstNameTitleView.setVisibility(View.VISIBLE);
            this.firstNameView.setText(firstName);
        } else {
            this.firstNameView.setVisibility(View.GONE);
            this.firstNameTitleView.setVisibility(View.GONE);
        }
        if (lastName != null && lastName.length() > 0) {
            this.lastNameView.setVisibility(View.VISIBLE);
            this.lastNameTitleView.setVisibility(View.VISIBLE);
            this.lastNameView.setText(lastName);
        } else {
            this.lastNameView.setVisibility(View.GONE);
            this.lastNameTitleView.setVisibility(View.GONE);
        }
        if (email != null && email.length() > 0) {
            this.emailView.setVisibility(View.VISIBLE);
            this.emailTitleView.setVisibility(View.VISIBLE);
            this.emailView.setText(email);
        } else {
            this.emailView.setVisibility(View.GONE);
            this.emailTitleView.setVisibility(View.GONE);
        }
        // authRequired is set from a string resource in both branches above, so this row is shown
        // unless that resource is empty.
        if (authRequired != null && authRequired.length() > 0) {
            this.authRequiredView.setVisibility(View.VISIBLE);
            this.authRequiredTitleView.setVisibility(View.VISIBLE);
            this.authRequiredView.setText(authRequired);
        } else {
            this.authRequiredView.setVisibility(View.GONE);
            this.authRequiredTitleView.setVisibility(View.GONE);
        }
        if (birthDay != null && birthDay.length() > 0) {
            this.ageView.setVisibility(View.VISIBLE);
            this.ageTitleView.setVisibility(View.VISIBLE);
            this.ageView.setText(birthDay);
        } else {
            this.ageView.setVisibility(View.GONE);
            this.ageTitleView.setVisibility(View.GONE);
        }
        if (sex != null && sex.length() > 0) {
            this.genderView.setVisibility(View.VISIBLE);
            this.genderTitleView.setVisibility(View.VISIBLE);
            this.genderView.setText(sex);
        } else {
            this.genderView.setVisibility(View.GONE);
            this.genderTitleView.setVisibility(View.GONE);
        }
        if (birthdate != null && birthdate.length() > 0) {
            this.birthdayView.setVisibility(View.VISIBLE);
            this.birthdayTitleView.setVisibility(View.VISIBLE);
            this.birthdayView.setText(birthdate);
        } else {
            this.birthdayView.setVisibility(View.GONE);
            this.birthdayTitleView.setVisibility(View.GONE);
        }
    }
    
}
