package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.R;
import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class IncomingCallActivity extends IMServiceConnectedActivity implements AvatarCallback {

	private ImageView avatarView;
	private boolean answered;
	private TextView contactNameView;
	private TextView contactIdView;
	private AvatarLoader callController;
	private View.OnClickListener buttonListener = new IncomingClickListener(this);

	private String profileId;
	private String contactId;
	private String contactName;

	public IncomingCallActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.voice_calls_mrim_incoming_call_notification);
		contactNameView = (TextView) findViewById(R.id.contact_name);
		contactIdView = (TextView) findViewById(R.id.contact_id);
		avatarView = (ImageView) findViewById(R.id.contact_avatar);
		View button = findViewById(R.id.accept);
		button.setOnClickListener(buttonListener);
		button = findViewById(R.id.decline);
		button.setOnClickListener(buttonListener);
		Intent intent = getIntent();
		if (intent != null) {
			profileId = intent.getStringExtra("profile_id");
			contactId = intent.getStringExtra("contact_id");
			contactName = intent.getStringExtra("contact_name");
			contactNameView.setText(contactName);
			contactIdView.setText(contactId);
			callController = new AvatarLoader(this, this);
		} else
			finish();
	}

	@Override
	protected void onStart() {
		answered = false;
		super.onStart();
	}

	@Override
	protected final void onServiceReady() {
		if (service != null) {
			CallInfo callInfo = service.getVoiceCallManager();
			if (callInfo != null) {
				MrimAccount account = (MrimAccount) service.findContact(1, callInfo.getLogin());
				if (account != null) {
					MrimContact2 contact = (MrimContact2) account.findContact(callInfo.getName());
					if (contact != null) {
						profileId = account.getLogin();
						contactId = contact.getId();
						contactName = contact.getTitle();
						contactNameView.setText(contactName);
						contactIdView.setText(contactId);
					}
				}

				if (callInfo.getState() == 0) {
					Intent intent1 = new Intent(this, ContactsListFragmentActivity.class);
					startActivity(intent1);
					finish();
				}
				service.setServerCredentials(callInfo.getLogin(), callInfo.getName());
			} else {
				Intent intent = new Intent(this, ContactsListFragmentActivity.class);
				startActivity(intent);
				finish();
			}
		}
		callController.loadAvatar(profileId, contactId);
	}

	@Override
	protected final void onServiceMessage(Message msg) {
		if (msg == null)
			return;

		switch (msg.what) {
		case 76:
		case 78:
			finish();
			AgentRuntime.imService.updateState();
			break;
       case 80: {
           CallInfo callInfo = (CallInfo)msg.obj;
           
           AgentRuntime.imService.recordMissedCall(callInfo);
           
           AgentRuntime.imService.updateState();
           break;
       }
           
		default:
			break;
		}
	}

	@Override
	public final void onAvatarLoaded(Bitmap bitmap)
	{
		avatarView.setImageBitmap(bitmap);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mProfileId", profileId);
		outState.putString("mContactId", contactId);
		outState.putString("mContactName", contactName);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		profileId = savedInstanceState.getString("mProfileId");
		contactId = savedInstanceState.getString("mContactId");
		contactName = savedInstanceState.getString("mContactName");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent)
	{
		if((i == 164 || i == 25 || i == 24) && service != null && !answered) {
			service.refreshAvatars();
			answered = true;
			return true;
		} else
		{
			return super.onKeyDown(i, keyevent);
		}
	}

}
