package agent.mail.instantmessanger.icq.activities;

import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.activities.ChatStyles;
import agent.mail.instantmessanger.filebrowser.FileBrowserActivity;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.IcqConversation;
import agent.mail.instantmessanger.icq.filetransfer.DirectConnection;
import agent.mail.instantmessanger.icq.filetransfer.FileTransfer;
import agent.mail.instantmessanger.mrim.filetransfer.FileUtils;
import agent.mail.util.BitmapMessage;
import agent.mail.util.list.ContextMenuAdapter;
import agent.mail.util.list.ProgressController;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The chat with an ICQ contact: the messages, the input line, typing notifications, smileys,
 * file sending and receiving, and the contact menu.
 */
public class ICQChatActivity extends Activity {

	String profileId;
	String contactId;
	String contactName;
	IMService imService;
	IcqAccount icqProfile;
	IcqContact contact;
	IcqConversation chatSession;
	ChatMessageAdapter messageAdapter;
	final Handler messageHandler = new ChatHandler(this);
	final Handler refreshHandler = new Handler();
	final Runnable refreshTask = new ChatTypingTimeoutRunnable(this);
	final Handler tickHandler = new Handler();
	final Runnable tickTask = new ChatUpdateRunnable(this);
	boolean updating;
	long timestamp;
	int menuPressCount;
	ProgressController contextMenuBuilder;
	LinearLayout sendLayout;
	LinearLayout receiveControls;
	private ChatStyles styles;
	private ListView messageList;
	private EditText messageEdit;
	private Button sendButton;
	private TextView titleView;
	private ProgressBar sendProgress;
	private ProgressBar receiveProgress;
	private TextView sendStatus;
	private TextView receiveStatus;
	private final ChatServiceConnection serviceConnection = new ChatServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profileId = getIntent().getStringExtra("profileid");
		contactId = getIntent().getStringExtra("contactid");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		int theme = "dark".equals(preferences.getString("theme_preference", "light")) ? 1 : 0;
		styles = new ChatStyles(this, theme);
		setContentView(theme == 1 ? R.layout.chatsession_dark_theme : R.layout.chatsession);
		contextMenuBuilder = new ProgressController(this);
		messageList = (ListView) findViewById(R.id.list_chat_session);
		messageEdit = (EditText) findViewById(R.id.edittext_message);
		sendButton = (Button) findViewById(R.id.button_send_message);
		titleView = (TextView) findViewById(R.id.file_transfer_send_contact_name);
		sendLayout = (LinearLayout) findViewById(R.id.file_transfer_send);
		receiveControls = (LinearLayout) findViewById(R.id.file_transfer_receive_controls);
		sendProgress = (ProgressBar) findViewById(R.id.file_transfer_send_progress_bar);
		receiveProgress = (ProgressBar) findViewById(R.id.file_transfer_recv_progress_bar);
		sendStatus = (TextView) findViewById(R.id.file_transfer_send_status_string_filename);
		receiveStatus = (TextView) findViewById(R.id.file_transfer_recv_status_string_summary);
		View.OnClickListener buttons = new ChatButtonClickListener(this);
		int[] buttonIds = {R.id.button_send_message, R.id.file_transfer_send_cancel, R.id.file_transfer_send_cancel_with_try,
				R.id.file_transfer_send_try_again, R.id.file_transfer_recv_accept, R.id.file_transfer_recv_decline,
				R.id.file_transfer_recv_cancel, R.id.file_transfer_recv_open_yes, R.id.file_transfer_recv_open_no};
		for (int id : buttonIds) {
			findViewById(id).setOnClickListener(buttons);
		}
		findViewById(R.id.add_smiley_button).setOnClickListener(new ChatSmileysClickListener(this));
		messageList.setOnItemClickListener(new ChatItemClickListener(this));
		messageList.setOnScrollListener(new ChatScrollListener(this));
		registerForContextMenu(messageList);
		messageEdit.addTextChangedListener(new ChatTypingWatcher(this));
		if (preferences.getBoolean("preference_send_message_by_enter", false)) {
			messageEdit.setOnKeyListener(new ChatEnterKeyListener(this, (byte) 0));
		}
		bindService(new Intent(this, IMService.class), serviceConnection, 0);
	}

	/** Called once the service is bound and running: finds the profile, the contact and the chat. */
	final void onImServiceReady() {
		icqProfile = (IcqAccount) imService.findContact(2, profileId);
		if (icqProfile == null) {
			finish();
			return;
		}
		contact = icqProfile.findContact(contactId);
		if (contact == null) {
			contact = (IcqContact) icqProfile.createContact(contactId, contactId, true);
		}
		contactName = contact.getTitle();
		chatSession = (IcqConversation) imService.createMessage(2, profileId, contactId);
		if (chatSession == null) {
			chatSession = (IcqConversation) imService.createChatMessage(2, profileId, contactId);
		}
		chatSession.activate();
		imService.sendMessage(chatSession);
		int textSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("chat_session_text_size", "18"));
		messageAdapter = new ChatMessageAdapter(this, chatSession, new ChatTagClickListener(this), styles, textSize, imService);
		messageAdapter.registerDataSetObserver(new ChatDataObserver(this, (byte) 0));
		messageList.setAdapter(messageAdapter);
		updateSendButton();
		refreshContactView();
		startTimer();
	}

	final void refreshContactView() {
		if (contact != null) {
			setTitle(contact.getTitle() + " (" + contact.getStatusText() + ")");
		}
	}

	final void updateSendButton() {
		sendButton.setEnabled(icqProfile != null && icqProfile.isOnline());
	}

	final void refreshMessageList() {
		messageList.setSelection(messageAdapter == null ? 0 : messageAdapter.getCount() - 1);
	}

	final void onSendPressed() {
		sendMessage();
	}

	final void sendMessage() {
		String text = messageEdit.getText().toString();
		if (text.length() > 0) {
			sendMessage(text);
			messageEdit.setText("");
		}
	}

	final void sendMessage(String text) {
		if (imService != null && chatSession != null) {
			imService.sendMessageTo(chatSession, text);
			if (updating) {
				icqProfile.blockContact(contact);
				updating = false;
			}
		}
	}

	final void startTimer() {
		tickHandler.removeCallbacks(tickTask);
		tickHandler.postDelayed(tickTask, 100);
	}

	final void stopTimer() {
		tickHandler.removeCallbacks(tickTask);
	}

	/** Advances the smiley animations of the visible messages. */
	final void onTick() {
		long now = System.currentTimeMillis();
		for (int i = messageList.getChildCount() - 1; i >= 0; i--) {
			View text = messageList.getChildAt(i).findViewById(R.id.messageText);
			if (text instanceof agent.mail.instantmessanger.mrassmiles.MrasSmilesTextView) {
				((agent.mail.instantmessanger.mrassmiles.MrasSmilesTextView) text).handleTimerTick(now);
			}
		}
	}

	final void showMyFile(BitmapMessage image) {
		contact.setAvatar(image.getBitmap());
		refreshContactView();
	}

	final void captureImage() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
	}

	final void openFileBrowser() {
		startActivity(new Intent(this, FileBrowserActivity.class));
		hideReceiveControls();
	}

	// Sending files
	final void showWaitingForAnswer() {
		sendLayout.setVisibility(View.VISIBLE);
		sendStatus.setText(R.string.files_transfer);
		sendProgress.setProgress(0);
	}

	final void updateSendProgress() {
		FileTransfer transfer = icqProfile.getActiveFileTransfer();
		if (transfer != null) {
			sendStatus.setText(transfer.getCurrentFileName());
			sendProgress.setProgress(transfer.getPercent());
		}
	}

	final void onSendRetryDone() {
		sendLayout.setVisibility(View.GONE);
	}

	final void onSendCancelDone() {
		sendLayout.setVisibility(View.GONE);
	}

	final void cancelFileSending() {
		FileTransfer transfer = icqProfile.getActiveFileTransfer();
		icqProfile.cancelFileTransfer();
		if (transfer != null) {
			imService.registerListener(transfer); // its notification goes
		}
		sendLayout.setVisibility(View.GONE);
	}

	// Receiving files
	final void showIncomingRequest(DirectConnection dc) {
		// event 63 comes for the offer (state 9) and again when the accepted connection starts
		showReceiveStep(dc.getState() == 9 ? R.id.file_transfer_recv_layout_accept_decline
				: R.id.file_transfer_recv_layout_cancel);
		receiveStatus.setText(dc.getFileName());
		receiveProgress.setProgress(0);
	}

	final void showReceivingProgress(DirectConnection dc) {
		showReceiveStep(R.id.file_transfer_recv_layout_cancel);
		receiveStatus.setText(dc.getCurrentName());
		receiveProgress.setProgress(dc.getPercent());
	}

	final void showTransferComplete() {
		showReceiveStep(R.id.file_transfer_recv_layout_open_yes_no);
		receiveProgress.setProgress(100);
		receiveStatus.setText(R.string.files_receiving_completed_success_notification);
	}

	final void startFileReceive() {
		DirectConnection dc = icqProfile.getActiveDirectConnection();
		if (dc != null) {
			showReceiveStep(R.id.file_transfer_recv_layout_cancel); // accepted once
			// the files go to the contact's folder of received files, as MRIM's do
			dc.setFile(FileUtils.getReceivedFilesDir(icqProfile, dc.getContact()));
			dc.connect();
		}
	}

	final void abortFileReceive() {
		icqProfile.closeFileTransferAndReset();
		hideReceiveControls();
	}

	final void declineIncomingFile() {
		icqProfile.closeDirectConnectionAndNotify();
		hideReceiveControls();
	}

	final void hideReceiveControls() {
		receiveControls.setVisibility(View.GONE);
	}

	/** Shows the receive panel with the row of buttons of the transfer's step, and only that row. */
	private void showReceiveStep(int row) {
		receiveControls.setVisibility(View.VISIBLE);
		for (int id : new int[] {R.id.file_transfer_recv_layout_accept_decline, R.id.file_transfer_recv_layout_cancel,
				R.id.file_transfer_recv_layout_open_yes_no}) {
			findViewById(id).setVisibility(id == row ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == 1) {
			CharSequence smiley = data.getCharSequenceExtra("smileyPattern");
			if (smiley != null) {
				messageEdit.append(smiley);
			}
		} else if (requestCode == 2) {
			String[] paths = data.getStringArrayExtra("agent.mail.instantmessanger.filebrowser.paths");
			if (paths != null && paths.length > 0) {
				File[] files = new File[paths.length];
				for (int i = 0; i < paths.length; i++) {
					files[i] = new File(paths[i]);
				}
				icqProfile.sendFiles(contact, files);
			}
		} else if (requestCode == 3) {
			// the camera's photo is kept among the sent images, then scaled down and offered like a file
			try {
				File photo = FileUtils.keepCameraPhoto(icqProfile, this, data);
				if (photo != null) {
					icqProfile.sendFileTo(contact, photo);
				}
			} catch (IOException e) {
				Toast.makeText(this, R.string.operation_unsuccess, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && contact != null) {
			ContextMenuAdapter menu = new ContextMenuAdapter(this);
			menu.addItem(R.string.contact_list_contact_details, R.drawable.ic_contact_info, R.string.contact_list_contact_details);
			menu.addItem(R.string.contact_list_history, R.drawable.ic_contact_history, R.string.contact_list_history);
			menu.addItem(R.string.contact_action_send_file, R.drawable.ic_files, R.string.contact_action_send_file);
			menu.addItem(R.string.contact_action_send_foto_from_cam, R.drawable.ic_files, R.string.contact_action_send_foto_from_cam);
			menu.addItem(R.string.contact_action_vislist, R.drawable.visible_icon, R.string.contact_action_vislist);
			menu.addItem(R.string.vislist_item_ignore, R.drawable.ignore_icon, R.string.vislist_item_ignore);
			menu.addItem(R.string.contact_list_close_chat, R.drawable.ic_close_chat, R.string.contact_list_close_chat);
			menuPressCount = 0;
			new AlertDialog.Builder(this).setTitle(R.string.select_action).setAdapter(menu, new ChatMenuClickListener(this, menu))
					.setOnKeyListener(new ChatDialogKeyListener(this)).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(contactName);
		switch (id) {
		case 2:
			return builder.setMessage(R.string.contact_list_not_connected_question)
					.setPositiveButton(R.string.yes, new ChatDisconnectListener(this))
					.setNegativeButton(R.string.no, new ChatCancelListener(this)).create();
		case 4: {
			int selected = contact.highlighted ? 0 : contact.muted ? 1 : 2;
			return builder.setSingleChoiceItems(R.array.vislist_items, selected, new ChatVisibilityChoiceListener(this, selected)).create();
		}
		case 5:
			return builder.setMessage(R.string.vislist_ignore_confirm)
					.setPositiveButton(R.string.yes, new ChatVislistApplyListener(this))
					.setNegativeButton(R.string.no, new ChatDismissListener(this)).create();
		case 6:
			return builder.setMessage(R.string.vislist_set_failed)
					.setPositiveButton(R.string.ok, new ChatDismissListener(this)).create();
		default:
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (chatSession != null && imService != null) {
			chatSession.activate();
			imService.sendMessage(chatSession);
		}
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
	protected void onDestroy() {
		stopTimer();
		refreshHandler.removeCallbacks(refreshTask);
		if (imService != null) {
			imService.removeHandler(messageHandler);
		}
		try {
			unbindService(serviceConnection);
		} catch (IllegalArgumentException ignored) {
		}
		super.onDestroy();
	}
}
