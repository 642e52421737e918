/*
 * Runs a chat screen for one Jabber contact. onCreate reads the profile and contact ids from the
 * intent, applies the theme and wires the input, file-transfer and list controls, and onStart
 * binds to IMService. initProfile needs imService set, and it builds the session, the message
 * adapter and the contact header. Lifecycle callbacks pair activate plus imService.sendMessage on
 * start and resume with deactivate plus deleteMessage on pause, stop and destroy. For a new
 * session, history is merged in by onAdapterChanged, and unsent text is kept in the session's
 * status text between instances.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;
import agent.mail.instantmessanger.HistoryAdapter;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.IMServiceApi;
import agent.mail.instantmessanger.activities.ChatStyles;
import agent.mail.instantmessanger.activities.contactlist.ContactListStyle;
import agent.mail.instantmessanger.activities.contactlist.IMContactViewImplementation;
import agent.mail.instantmessanger.mrassmiles.MrasSmilesTextView;
import agent.mail.util.BitmapMessage;
import agent.mail.util.Dialogs;
import agent.mail.util.list.ContextMenuAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Preference changes matter only for the send-by-Enter key; the listener is registered in onCreate
 * and removed in onDestroy.
 */
public class JabberChatActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Dialog ids handled by onCreateDialog: CONFIRM_DIALOG asks the not-connected question, and
	 * DIALOG_ERROR shows the string resource held in errorMessageId.
	 */
	protected static final int DIALOG_ERROR = 3;
	protected static final int CONFIRM_DIALOG = 2;

	/**
	 * Request codes matched in onActivityResult; they only need to differ from each other, not
	 * from the dialog ids.
	 */
	private static final int REQUEST_ADD_SMILEY = 1;
	private static final int VOICE_ACTIVITY_REQUEST = 3;

	/* File Transfer controls */
	private LinearLayout receiveControlsLayout;
	private LinearLayout receiveAcceptDeclineLayout;
	private LinearLayout receiveCancelLayout;
	private LinearLayout receiveOpenYesNoLayout;
	private TextView receiveContactName;
	private TextView receiveStatusSummary;
	private TextView receiveStatusDetails;
	private ProgressBar receiveProgressBar;
	private Button receiveAcceptButton;
	private Button receiveDeclineButton;
	private Button receiveCancelButton;
	private Button receiveOpenYesButton;
	private Button receiveOpenNoButton;

	private LinearLayout sendTransferLayout;
	private TextView sendContactName;
	private TextView sendStatusFilename;
	private TextView sendStatusCount;
	private ProgressBar sendProgressBar;
	private Button sendCancelButton;
	private Button sendCancelRetryButton;
	private Button sendTryAgainButton;

	private boolean sendByEnter;
	private EnterKeyListener sendByEnterKeyListener;

	boolean showContactPhoto;

	Bitmap contactPhoto;

	/**
	 * Only checked and cleared when a VOICE_ACTIVITY_REQUEST result comes back with RESULT_OK.
	 */
	private File pendingFile;

	/**
	 * 0 for the light theme and 1 for dark; any other theme_preference value leaves the default 0,
	 * and both ChatStyles and the layout choice in onCreate read it.
	 */
	int theme;

	SharedPreferences sharedPreferences;

	JabberContactEntry contact;

	/**
	 * True while the typing timeout is scheduled on timerHandler; onStop reads it to decide
	 * whether to cancel the task and notify the profile.
	 */
	boolean timerRunning;

	String profileName;

	String contactId;
	String contactName;
	
	String profileId;

	/**
	 * onDestroy detaches this handler from the service with removeHandler.
	 */
	final Handler handler = new ChatHandler(this);

	LinearLayout contactStatusView;

	long lastUpdateTime;

	HistoryAdapter historyAdapter;
	DataSetObserver historyObserver;

	/**
	 * Bound in onStart only while imService is null, and unbound in onDestroy.
	 */
	private final ServiceConnection serviceConnection = new ConnectionServiceListener(this);

	private int errorMessageId;

	/**
	 * Taken from the intent's hello extra; initProfile adds a greeting only when this is set and a
	 * newly created session holds no items.
	 */
	boolean helloRequested;

	IMServiceApi imService;

	ChatAdapter chatAdapter;

	/**
	 * Null until initProfile runs, so every lifecycle callback tests it before activating or
	 * deactivating.
	 */
	JabberContact chatSession;

	JabberAccount profile;

	ListView messageList;
	EditText messageEditText;
	
	private Button sendButton;
	private Button addSmileyButton;

	private View.OnClickListener buttonClickListener = new SendClickListener(this);

	private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	View.OnClickListener smileyClickListener = new ContactClickListener(this);

	private View.OnClickListener smileyButtonListener = new SmileClickListener(this);

	ChatStyles formatters;

	Handler timerHandler = new Handler();

	Runnable timerTask = new TypingTimeoutRunnable(this);

	Handler refreshHandler = new Handler();

	Runnable refreshTask = new RefreshRunnable(this);

	private AbsListView.OnScrollListener scrollListener = new ScrollStateListener(this);

	// Puts a freshly loaded photo into the contact header view
	void showContactImage(BitmapMessage holder) {
		if (showContactPhoto && contactStatusView != null) {
			// initProfile creates the header view and gives it id 1, which is how this lookup
			// finds it; before that the lookup returns null and nothing changes.
			IMContactViewImplementation view = (IMContactViewImplementation) contactStatusView.findViewById(1);
			if (view != null) {
				Bitmap bitmap = holder.getBitmap();
				if (bitmap != null) {
					// The bitmap is kept so that updateContactView can reapply it after each
					// rebind.
					contactPhoto = bitmap;
					view.setPhoto(bitmap);
					view.invalidate();
				}
			}
		}
	}

	// Sets up the chat session, message list and contact header once the service is bound
	void initProfile() {
		// imService must already be set; the casts assume the account and the session it returns
		// are Jabber types.
		IMServiceApi service = imService;
		JabberAccount account = (JabberAccount) service.findContact(3, profileId);
		profile = account;
		profileName = account.getNickname();
		// getTitle is called on the lookup result directly, so a contact id that is not in the
		// account throws NullPointerException here.
		contactName = (contact = (JabberContactEntry) account.findByKey(contactId)).getTitle();

		// An existing session comes from createMessage; only when that returns null is a new one
		// made with createChatMessage, and created is set, which later triggers the history load.
		JabberContact session = (JabberContact) service.createMessage(3, profileId, contactId);
		boolean created = false;
		if (session == null) {
			session = (JabberContact) service.createChatMessage(3, profileId, contactId);
			created = true;
			if (helloRequested && session.items.size() == 0) {
				// The greeting is part 1, a space, the contact name, a space, then part 2, and it
				// is added only to an empty new session.
				JabberMessage hello = new JabberMessage(1,
						getText(R.string.im_add_contact_hello_message_part_1) + " " + contactName
						+ " " + getText(R.string.im_add_contact_hello_message_part_2),
						System.currentTimeMillis());
				hello.activate();
				session.joinGroup(hello);
			}
		}
		// This activate-then-sendMessage pairing matches onStart and onResume; the deactivate and
		// deleteMessage pair in onPause, onStop and onDestroy reverses it.
		session.activate();
		service.sendMessage(session);
		chatSession = session;

		ListView listView = (ListView) findViewById(R.id.list_chat_session);
		// The size is stored as a string: a missing value gives 18, and a non-numeric one makes
		// parseInt throw.
		int textSize = Integer.parseInt(sharedPreferences.getString("chat_session_text_size", "18"));
		listView.setAdapter(chatAdapter = new ChatAdapter(this, session, smileyClickListener, formatters, textSize, imService));

		updateSendButton();
		updateContactView();

		// History is fetched only for a new session; onAdapterChanged later unregisters
		// historyObserver and drops both references, and an IOException is only logged, leaving
		// the session without history.
		if (created) {
			try {
				historyAdapter = service.loadChatHistory(contact, this, null);
				historyAdapter.registerDataSetObserver(historyObserver = new AdapterChangeObserver(this));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A draft saved by onDestroy is restored here and then cleared, so it is put back into the
		// input only once.
		String savedText = chatSession.getStatusText();
		if (savedText != null) {
			messageEditText.setText(savedText);
			chatSession.setStatusText((String) null);
		}

		showContactPhoto = sharedPreferences.getBoolean("contactlist_show_photo", false);
		contactStatusView = (LinearLayout) findViewById(R.id.contact_stauts_view);

		// The header text size defaults to 32 and, like the chat size, must parse as an integer.
		int contactTextSize = Integer.parseInt(sharedPreferences.getString("contact_list_text_size_new", "32"));
		Bitmap userpic = contact.getAvatar();
		int statusIconId = contact.getStatus();
		// A status id of 0 or less means no status icon; otherwise the drawable must be a
		// BitmapDrawable for the cast to succeed.
		Bitmap statusIcon = statusIconId > 0
				? ((BitmapDrawable) getResources().getDrawable(statusIconId)).getBitmap() : null;
		Bitmap extraIcon = contact.getOverlay();
		String statusText = contact.getStatusText();
		boolean online = contact.isOpened();
		Bitmap icon = contact.getIcon();

		IMContactViewImplementation view = new IMContactViewImplementation(contact, contactTextSize,
				new ContactListStyle(this, theme),
				showContactPhoto && contact.hasPhoto(),
				sharedPreferences.getBoolean("show_clients_icons", false), false, true);
		view.bind(userpic, icon, statusIcon, extraIcon, contact, statusText, online,
				showContactPhoto && contact.hasPhoto());
		// Id 1 is the key that showContactImage and updateContactView use to find this view again.
		view.setId(1);
		contactStatusView.addView(view);

		// With photos enabled and no cached avatar, imService.setStatus is called for the contact;
		// showContactImage can install a bitmap afterwards.
		if (showContactPhoto) {
			contactPhoto = contact.getAvatar();
			if (contactPhoto == null) {
				imService.setStatus(contact, false, false);
			}
		}

		// Schedules the first refresh now that the list has its adapter.
		startRefresh();
	}

	void sendClick() {
		String text = messageEditText.getText().toString();
		// Empty input sends nothing; after a send, the field is cleared.
		if (text != null && text.length() > 0) {
			sendMessage(text);
			messageEditText.setText("");
		}
	}

	// Prepends up to five messages from the loaded history to the session
	void onAdapterChanged() {
		int i = 0;
		int count = historyAdapter.getCount();
		if (count > 5) {
			count = 5;
		}
		// Each item is inserted at index 0, so the order flips: history items h0 to h4 end up as
		// h4, h3, h2, h1, h0 at the head of the session, ahead of any existing messages.
		for (; i < count; i++) {
			try {
				// A failure on a single item, including a failed cast, is swallowed so that the
				// remaining items are still tried.
				JabberMessage item = (JabberMessage) historyAdapter.getItem(i);
				if (item != null) {
					chatSession.items.add(0, item);
				}
			} catch (Throwable e) {
			}
		}

		if (imService != null) {
			try {
				// The history screen's onDestroy sends this same command when it closes.
				imService.sendCommand(3, profileId, contactId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Unregistering means the merge runs once; later changes to the adapter no longer reach
		// this method through this observer.
		historyAdapter.unregisterDataSetObserver(historyObserver);
		historyAdapter = null;
		historyObserver = null;

		if (chatAdapter != null) {
			// Redraws the list so that the prepended messages appear.
			chatAdapter.notifyDataSetChanged();
		}
	}

	// Advances smiley animations in the visible message rows
	void refreshMessages() {
		// One timestamp is shared by all rows so that their animations advance in step.
		long now = System.currentTimeMillis();
		if (messageList != null) {
			int childCount = messageList.getChildCount();
			// Every visible child must be a MessageView holding an MrasSmilesTextView with id
			// messageText, or the casts throw.
			for (int i = 0; i < childCount; i++) {
				((MrasSmilesTextView) ((MessageView) messageList.getChildAt(i)).findViewById(R.id.messageText))
						.handleTimerTick(now);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ADD_SMILEY:
			// Any result other than RESULT_CANCELED that carries a smileyPattern extra appends the
			// pattern at the end of the current input.
			if (resultCode != RESULT_CANCELED) {
				CharSequence smileyPattern = data.getCharSequenceExtra("smileyPattern");
				if (smileyPattern != null)
					messageEditText.append(smileyPattern);
			}
			break;
		case VOICE_ACTIVITY_REQUEST:
			if (resultCode == RESULT_OK) {
				if (pendingFile != null && pendingFile.exists()) {
					JabberAccount.noop();
				}
				// pendingFile is reset after each RESULT_OK so that a later result cannot reuse
				// it.
				pendingFile = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ADJUST_RESIZE shrinks the window above the keyboard, and STATE_ALWAYS_HIDDEN keeps the
		// keyboard closed when the screen opens.
		int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

		getWindow().setSoftInputMode(softInputMode);

		Intent intent = getIntent();

		profileId = intent.getStringExtra("profileid");
		contactId = intent.getStringExtra("contactid");

		helloRequested = intent.getBooleanExtra("hello", false);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);


		String theme_name = sharedPreferences.getString("theme_preference", "light");
		if ("light".equals(theme_name)) {
			this.theme = 0;
		} else if ("dark".equals(theme_name)) {
			this.theme = 1;
		}

		formatters = new ChatStyles(this, theme);

		// Any theme other than 1 gets the light layout.
		if (this.theme == 1) {
			setContentView(R.layout.chatsession_dark_theme);
		} else {
			setContentView(R.layout.chatsession);
		}

		// These lookups depend on setContentView above and would return null before it.
		messageList = (ListView) findViewById(R.id.list_chat_session);
		sendButton = (Button) findViewById(R.id.button_send_message);

		messageEditText = (EditText) findViewById(R.id.edittext_message);
		addSmileyButton = (Button) findViewById(R.id.add_smiley_button);

		sendTransferLayout = (LinearLayout) findViewById(R.id.file_transfer_send);
		sendContactName = (TextView) findViewById(R.id.file_transfer_send_contact_name);
		sendStatusFilename = (TextView) findViewById(R.id.file_transfer_send_status_string_filename);
		sendStatusCount = (TextView) findViewById(R.id.file_transfer_send_status_string_count);
		sendProgressBar = (ProgressBar) findViewById(R.id.file_transfer_send_progress_bar);
		sendCancelButton = (Button) findViewById(R.id.file_transfer_send_cancel);
		sendCancelRetryButton = (Button) findViewById(R.id.file_transfer_send_cancel_with_try);
		sendTryAgainButton = (Button) findViewById(R.id.file_transfer_send_try_again);

		this.sendCancelButton.setOnClickListener(this.buttonClickListener);

		receiveControlsLayout = (LinearLayout) findViewById(R.id.file_transfer_receive_controls);
		receiveAcceptDeclineLayout = (LinearLayout) findViewById(R.id.file_transfer_recv_layout_accept_decline);
		receiveCancelLayout = (LinearLayout) findViewById(R.id.file_transfer_recv_layout_cancel);
		receiveOpenYesNoLayout = (LinearLayout) findViewById(R.id.file_transfer_recv_layout_open_yes_no);
		receiveContactName = (TextView) findViewById(R.id.file_transfer_recv_contact_name);
		receiveStatusSummary = (TextView) findViewById(R.id.file_transfer_recv_status_string_summary);
		receiveStatusDetails = (TextView) findViewById(R.id.file_transfer_recv_status_string_details);
		receiveProgressBar = (ProgressBar) findViewById(R.id.file_transfer_recv_progress_bar);
		receiveAcceptButton = (Button) findViewById(R.id.file_transfer_recv_accept);
		receiveDeclineButton = (Button) findViewById(R.id.file_transfer_recv_decline);
		receiveCancelButton = (Button) findViewById(R.id.file_transfer_recv_cancel);
		receiveOpenYesButton = (Button) findViewById(R.id.file_transfer_recv_open_yes);
		receiveOpenNoButton = (Button) findViewById(R.id.file_transfer_recv_open_no);

		// The send button and all file-transfer buttons share buttonClickListener.
		this.sendCancelButton.setOnClickListener(this.buttonClickListener);
		this.sendCancelRetryButton.setOnClickListener(this.buttonClickListener);
		this.sendTryAgainButton.setOnClickListener(this.buttonClickListener);
		this.receiveAcceptButton.setOnClickListener(this.buttonClickListener);
		this.receiveDeclineButton.setOnClickListener(this.buttonClickListener);
		this.receiveCancelButton.setOnClickListener(this.buttonClickListener);
		this.receiveOpenYesButton.setOnClickListener(this.buttonClickListener);
		this.receiveOpenNoButton.setOnClickListener(this.buttonClickListener);

		addSmileyButton.setOnClickListener(this.smileyButtonListener);
		sendButton.setOnClickListener(this.buttonClickListener);

		ListView listView = (ListView) findViewById(R.id.list_chat_session);
		if (chatAdapter != null) {
			listView.setAdapter(chatAdapter);
		}

		messageEditText.requestFocus();

		// The send-by-Enter preference is read once at start; later changes arrive through
		// onSharedPreferenceChanged.
		updateSendOnEnter();

		// A long press on a message opens chatactivity_context_menu, which onContextItemSelected
		// handles.
		registerForContextMenu(messageList);

		messageList.setOnItemClickListener(this.itemClickListener);
		messageEditText.addTextChangedListener(new TypingWatcher(this));
		messageList.setOnScrollListener(this.scrollListener);

		// The volume keys on this screen adjust the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

		// Unsent input is parked in the session's status text for initProfile of the next instance
		// to restore.
		String message = messageEditText.getText().toString();
		if (message.length() > 0 && chatSession != null) {
			chatSession.setStatusText(message);
		}

		unregisterForContextMenu(messageList);

		if (chatSession != null) {
			chatSession.deactivate();

			// updateMessage is skipped while the session is locked or the service is unbound.
			if (!chatSession.isLocked() && imService != null) {
				imService.updateMessage(chatSession);
			}
		}

		if (imService != null) {
			imService.deleteMessage(chatSession);
			imService.removeHandler(handler);
		}

		// unbindService throws IllegalArgumentException when no binding is registered, for example
		// if the activity is destroyed before onStart bound it; that case is ignored.
		try {
			unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
		}

		// Removes any pending refresh so that the task does not run after the activity is gone.
		this.stopRefresh();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (chatSession != null && imService != null) {
			chatSession.deactivate();
			imService.deleteMessage(chatSession);
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Flag 0 omits BIND_AUTO_CREATE, so the connection arrives only once IMService is running;
		// when already bound, a restarted activity just reactivates its session.
		if (imService == null) {
			bindService(new Intent(this, IMService.class), serviceConnection, 0);
		} else if (chatSession != null) {
			chatSession.activate();
			imService.sendMessage(chatSession);
		}
	}

	final void sendMessage(String text) {
		// Does nothing while the service is unbound.
		if (imService != null)
			imService.sendMessageTo(chatSession, text);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	final void updateSendButton() {
		// profile is set in initProfile, so this must not run before it.
		if (profile.isOnline())
			sendButton.setEnabled(true);
		else
			sendButton.setEnabled(false);
	}

	final void updateContactView() {
		if (contact != null && contactStatusView != null) {

			IMContactViewImplementation view = (IMContactViewImplementation) contactStatusView
					.findViewById(1);

			if (view != null) {

				Bitmap userpic = contact.getAvatar();

				int filled_status_id = contact.getStatus();

				Bitmap icon = null;

				// Same rule as in initProfile: a status id above 0 selects a bitmap, otherwise
				// there is no status icon.
				if (filled_status_id > 0) {
					icon = ((BitmapDrawable)this.getResources().getDrawable(filled_status_id)).getBitmap();
				}

				String status_text = contact.getStatusText();

				boolean online = contact.isOpened();

				// Passes null where initProfile passed the contact's overlay bitmap.
				view.bind(
					userpic,
					contact.getIcon(),
					icon,
					null,
					contact,
					status_text,
					online,
					(showContactPhoto && contact.hasPhoto())
				);
				
				// Reapplying contactPhoto keeps a photo that arrived through showContactImage
				// after the header was first bound.
				if (showContactPhoto && contactPhoto!=null) {
					view.setPhoto(contactPhoto);
				}
				
				view.invalidate();
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first, when chatSession is still null and only the
		// refresh is started.
		if (chatSession != null && imService != null) {
			chatSession.activate();
			imService.sendMessage(chatSession);
		}

		this.startRefresh();

		super.onResume();
	}

	@Override
	protected void onStop() {
		if (chatSession != null && imService != null) {
			chatSession.deactivate();
			imService.deleteMessage(chatSession);
		}

		if (timerRunning) {
			timerHandler.removeCallbacks(timerTask);

			// The pending timeout is dropped, profile.onContactRemoved is called for the contact
			// at once, and the flag is cleared so that a later stop skips this.
			profile.onContactRemoved(contact);

			timerRunning = false;
		}

		this.stopRefresh();

		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		final Resources resources = this.getResources();

		AlertDialog.Builder builder;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		switch (id) {
			case (CONFIRM_DIALOG): {
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.string_mailru_mobile_agent);
				builder.setMessage(R.string.contact_list_not_connected_question);
				builder.setPositiveButton(R.string.yes, new DisconnectClickListener(this));
				builder.setNegativeButton(R.string.no, new CancelDialogListener(this));

				dialog = builder.create();
			}
			break;

			case (DIALOG_ERROR): {
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				// errorMessageId is a string resource id, read when the dialog is built.
				builder.setMessage(errorMessageId);
				builder.setPositiveButton(R.string.ok, new DismissDialogListener(this));

				dialog = builder.create();
			}
			break;
		}

		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Only the first Menu key press without auto-repeat, and only after the contact is loaded,
		// opens the action list; everything else goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && e.getRepeatCount() == 0 && contact != null) {
			
			ContextMenuAdapter adapter = new ContextMenuAdapter(this);
			
			((JabberAccount)contact.getAccount()).buildContextMenu(contact, adapter);
			
			// MessageDeleteCallback receives the same adapter that the account filled with the
			// contact's actions.
			MessageDeleteCallback cb = new MessageDeleteCallback(this, adapter);

			Dialogs.showListDialog(this, adapter, getString(R.string.select_action), cb);

		    // Returning true consumes the key so that the standard options menu does not open.
		    return true;
		  }

		  return super.onKeyDown(keyCode, e);
	}
	
	@Override
	public void
	onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chatactivity_context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		JabberMessage message = (JabberMessage) chatAdapter.getItem(info.position);
		StringBuffer buffer;

		buffer = new StringBuffer();

		// Type 1 messages are labelled with the contact's name, and all others with the profile
		// nickname.
		String name = (message.getType() == 1 ? contactName : profileName);

		// formatters.now is reused as scratch state, so its value is overwritten on each call.
		formatters.now.setTime(message.timestamp);

		String date = formatters.dateTimeFormat.format(formatters.now);

		String text = message.text;

		// Builds a line of the form name (date): text, which both menu items below use.
		buffer.append(name).append(" (").append(date).append("): ").append(text);

		switch (item.getItemId()) {

		case R.id.chatactivitymenu_copy_message: {
			ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(buffer.toString());
			return true;
			}
		
		case R.id.chatactivitymenu_quote_message: {				
			// The quote is the localized prefix, a space, then the line in double quotes, appended
			// after any text already typed.
			StringBuffer quote = new StringBuffer(this.getResources().getString(R.string.chat_activity_quote)).append(" \"");
			quote.append(buffer).append("\"");
			
			messageEditText.append(quote);
			
			return true;
			}

		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		// Other keys are ignored here, so theme and text-size changes show only when the screen is
		// built again.
		if ("preference_send_message_by_enter".equals(key)) {
			updateSendOnEnter();
		}
	}

	private void updateSendOnEnter() {
		// When enabled, a fresh EnterKeyListener replaces any previous one; when disabled, the
		// listener is cleared only if one was installed.
		sendByEnter = sharedPreferences.getBoolean("preference_send_message_by_enter", false);
		if (sendByEnter) {
			if (messageEditText != null) {
				messageEditText.setOnKeyListener(sendByEnterKeyListener = new EnterKeyListener(this));
			}
		} else {
			if (sendByEnterKeyListener != null) {
				messageEditText.setOnKeyListener(null);
				sendByEnterKeyListener = null;
			}
		}
	}

	public final void startRefresh() {
		// Posts refreshTask to run 100 ms from now.
		refreshHandler.postDelayed(refreshTask, 100);
	}

	public final void stopRefresh() {
		// Removes every pending post of refreshTask and does nothing when none is queued.
		refreshHandler.removeCallbacks(refreshTask);
	}
}
