package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.activities.sendsms.MRIMSendSms;
import agent.mail.instantmessanger.mrim.filetransfer.FileReceiver;
import agent.mail.instantmessanger.mrim.filetransfer.FileSender;
import agent.mail.instantmessanger.mrim.filetransfer.FileUtils;
import agent.mail.instantmessanger.filebrowser.FileBrowserActivity;
import agent.mail.util.list.ContextMenuAdapter;
import agent.mail.util.list.ProgressController;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.LinkedHashMap;

/**
 * The chat with an MRIM contact or conference: the messages, the input line, typing notifications,
 * smileys, microblog replies, wake-ups, SMS, calls, file sending and receiving, and the contact menu.
 */
public class MrimChatActivity extends Activity {

	String profileId;
	String contactId;
	String contactName;
	MrimAccount profile;
	Contact contact;
	MrimContact chatSession;
	MessageAdapter messageAdapter;
	final Handler uiHandler = new ChatHandler(this);
	final Handler refreshHandler = new Handler();
	final Runnable refreshTask = new ChatRefreshTask(this);
	long replyStatus;
	int selectedIndex;
	ProgressController waitNotifier;
	private ListView messageList;
	private EditText messageEdit;
	private Button sendButton;
	private LinearLayout sendLayout;
	private LinearLayout receiveControls;
	private ProgressBar sendProgress;
	private ProgressBar receiveProgress;
	private TextView sendStatus;
	private TextView receiveStatus;
	private final ServiceConnectionListener serviceConnection = new ServiceConnectionListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profileId = getIntent().getStringExtra("profileid");
		contactId = getIntent().getStringExtra("contactid");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView("dark".equals(preferences.getString("theme_preference", "light")) ? R.layout.chatsession_dark_theme : R.layout.chatsession);
		waitNotifier = new ProgressController(this);
		messageList = (ListView) findViewById(R.id.list_chat_session);
		messageEdit = (EditText) findViewById(R.id.edittext_message);
		sendButton = (Button) findViewById(R.id.button_send_message);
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
		findViewById(R.id.add_smiley_button).setOnClickListener(new SmileysClickListener(this));
		messageList.setOnItemClickListener(new ChatItemClickListener(this));
		messageList.setOnScrollListener(new ChatScrollListener(this));
		registerForContextMenu(messageList);
		messageEdit.addTextChangedListener(new MessageTextWatcher(this));
		if (preferences.getBoolean("preference_send_message_by_enter", false)) {
			messageEdit.setOnKeyListener(new EnterKeyListener(this));
		}
		bindService(new Intent(this, IMService.class), serviceConnection, 0);
	}

	/** Called once the service runs: finds the profile, the contact and the chat, and shows them. */
	static void refreshContactView(MrimChatActivity activity) {
		IMService service = AgentRuntime.imService;
		activity.profile = (MrimAccount) service.findContact(1, activity.profileId);
		if (activity.profile == null) {
			activity.finish();
			return;
		}
		activity.contact = activity.profile.findByKey(activity.contactId);
		if (activity.contact == null && activity.chatSession != null) {
			activity.contact = activity.chatSession.getContact();
		}
		if (activity.chatSession == null) {
			activity.chatSession = (MrimContact) service.createMessage(1, activity.profileId, activity.contactId);
			if (activity.chatSession == null) {
				activity.chatSession = (MrimContact) service.createChatMessage(1, activity.profileId, activity.contactId);
			}
			activity.contact = activity.chatSession.getContact();
			int textSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("chat_session_text_size", "18"));
			activity.messageAdapter = new MessageAdapter(activity, activity.chatSession, new ContactSelectClickListener(activity),
					new FileSendClickListener(activity), textSize);
			activity.messageAdapter.registerDataSetObserver(new ChatDataObserver(activity));
			activity.messageList.setAdapter(activity.messageAdapter);
		}
		activity.contactName = activity.contact.getTitle();
		activity.chatSession.activate();
		service.sendMessage(activity.chatSession);
		activity.setTitle(activity.contactName + " (" + activity.contact.getStatusText() + ")");
		activity.sendButton.setEnabled(activity.profile.isOnline());
		activity.refreshMessageList();
		if (activity.getIntent().getBooleanExtra("startSmsSend", false)) {
			activity.getIntent().removeExtra("startSmsSend");
			startSmsSend(activity);
		}
	}

	/** Handles the service's events that concern this chat. */
	final void handleChatMessage(Message msg) {
		switch (msg.what) {
		case 2:
		case 4:
		case 27:
		case 44:
			if (profile != null) {
				refreshContactView(this);
			}
			break;
		case 5:
			if (messageAdapter != null && msg.obj == chatSession) {
				messageAdapter.notifyDataSetChanged();
			}
			break;
		case 12:
			if (msg.obj == profile) {
				finish();
			}
			break;
		case 45:
		case 46:
			showSendProgress((FileSender) msg.obj, msg.arg1);
			break;
		case 47:
		case 48:
		case 50:
		case 52:
		case 53:
			sendLayout.setVisibility(View.GONE);
			break;
		case 54: // an offer, and again when the accepted receiver starts
			showReceiveProgress((FileReceiver) msg.obj, msg.arg1, ((FileReceiver) msg.obj).getState() == 9
					? R.id.file_transfer_recv_layout_accept_decline : R.id.file_transfer_recv_layout_cancel);
			break;
		case 55:
			showReceiveProgress((FileReceiver) msg.obj, msg.arg1, R.id.file_transfer_recv_layout_cancel);
			break;
		case 56:
			showReceiveStep(R.id.file_transfer_recv_layout_open_yes_no);
			receiveProgress.setProgress(100);
			receiveStatus.setText(R.string.files_receiving_completed_success_notification);
			break;
		case 57:
			receiveControls.setVisibility(View.GONE);
			break;
		case 81:
		case 82:
			waitNotifier.dismiss();
			break;
		default:
			break;
		}
	}

	private void showSendProgress(FileSender sender, int percent) {
		sendLayout.setVisibility(View.VISIBLE);
		sendStatus.setText(R.string.files_transfer);
		sendProgress.setProgress(Math.max(percent, 0));
	}

	private void showReceiveProgress(FileReceiver receiver, int percent, int row) {
		showReceiveStep(row);
		receiveStatus.setText(receiver.getCurrentFileName());
		receiveProgress.setProgress(Math.max(percent, 0));
	}

	/** Shows the receive panel with the row of buttons of the transfer's step, and only that row. */
	private void showReceiveStep(int row) {
		receiveControls.setVisibility(View.VISIBLE);
		for (int id : new int[] {R.id.file_transfer_recv_layout_accept_decline, R.id.file_transfer_recv_layout_cancel,
				R.id.file_transfer_recv_layout_open_yes_no}) {
			findViewById(id).setVisibility(id == row ? View.VISIBLE : View.GONE);
		}
	}

	static void sendMessage(MrimChatActivity activity) {
		activity.onSendMessageClick();
	}

	final void onSendMessageClick() {
		String text = messageEdit.getText().toString();
		if (text.length() > 0) {
			sendMessageText(this, text);
			messageEdit.setText("");
		}
	}

	static void sendMessageText(MrimChatActivity activity, String text) {
		if (AgentRuntime.imService != null && activity.chatSession != null) {
			AgentRuntime.imService.sendMessageTo(activity.chatSession, text);
		}
	}

	static void onMessageListChanged(MrimChatActivity activity) {
		activity.refreshMessageList();
	}

	final void refreshMessageList() {
		if (messageAdapter != null) {
			messageList.setSelection(messageAdapter.getCount() - 1);
		}
		refreshHandler.removeCallbacks(refreshTask);
		refreshHandler.postDelayed(refreshTask, 100);
	}

	final void cancelRefresh() {
		refreshHandler.removeCallbacks(refreshTask);
	}

	/** Advances the smiley animations of the visible messages. */
	static void refreshChat(MrimChatActivity activity) {
		long now = System.currentTimeMillis();
		for (int i = activity.messageList.getChildCount() - 1; i >= 0; i--) {
			View text = activity.messageList.getChildAt(i).findViewById(R.id.messageText);
			if (text instanceof agent.mail.instantmessanger.mrassmiles.MrasSmilesTextView) {
				((agent.mail.instantmessanger.mrassmiles.MrasSmilesTextView) text).handleTimerTick(now);
			}
		}
	}

	static void startSmsSend(MrimChatActivity activity) {
		Intent intent = new Intent(activity, MRIMSendSms.class);
		intent.putExtra("profileid", activity.profileId);
		intent.putExtra("contactid", activity.contactId);
		activity.startActivityForResult(intent, 4);
	}

	/** Wakes the contact up; a conference is asked about first. */
	final void openContactDetails() {
		if (contact.canInvite()) {
			showDialog(9);
		} else {
			AgentRuntime.imService.onWakeUp(contact, chatSession);
		}
	}

	final void captureImage() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
	}

	final void cancelFileSend() {
		FileSender sender = profile.getActiveFileSender();
		profile.stopChatSession();
		if (sender != null) {
			AgentRuntime.imService.onFileTransferFinished(sender);
		}
		sendLayout.setVisibility(View.GONE);
	}

	final void retryFileSend() {
		profile.startChat();
	}

	final void acceptFileReceive() {
		showReceiveStep(R.id.file_transfer_recv_layout_cancel); // accepted once
		profile.openMultiChat();
	}

	final void declineFileReceive() {
		profile.closeMultiChat();
		hideFileReceive();
	}

	final void cancelFileReceive() {
		profile.releaseMultiChat();
		hideFileReceive();
	}

	final void openFileBrowser() {
		startActivity(new Intent(this, FileBrowserActivity.class));
		hideFileReceive();
	}

	final void hideFileReceive() {
		receiveControls.setVisibility(View.GONE);
		profile.releaseMultiChatSession(); // a finished receiver is let go, so that the next offer is taken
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
		} else if (requestCode == 3) {
			String[] paths = data.getStringArrayExtra("agent.mail.instantmessanger.filebrowser.paths");
			if (paths != null && paths.length > 0 && contact instanceof MrimContact2) {
				LinkedHashMap files = new LinkedHashMap();
				for (String path : paths) {
					File file = new File(path);
					files.put(file.getName(), file);
				}
				profile.sendFiles((MrimContact2) contact, files);
			}
		} else if (requestCode == 2) {
			// the camera's photo is kept among the sent images, then scaled down and offered like a file
			try {
				File photo = FileUtils.keepCameraPhoto(profile, this, data);
				if (photo != null) {
					profile.scheduleThumbnail(contact, photo);
				}
			} catch (IOException e) {
				Toast.makeText(this, R.string.operation_unsuccess, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 4) {
			AgentRuntime.imService.sendChatMessageRaw(chatSession, data.getStringExtra("phone"), data.getStringExtra("message"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && contact != null) {
			ContextMenuAdapter menu = new ContextMenuAdapter(this);
			menu.addItem(R.string.contact_list_contact_details, R.drawable.ic_contact_info, R.string.contact_list_contact_details);
			menu.addItem(R.string.contact_list_history, R.drawable.ic_contact_history, R.string.contact_list_history);
			menu.addItem(R.string.contact_action_wakeup, R.drawable.ic_wakeup, R.string.contact_action_wakeup);
			if (!contact.canInvite()) {
				menu.addItem(R.string.contact_list_send_sms, R.drawable.ic_contact_info, R.string.contact_list_send_sms);
				menu.addItem(R.string.contact_action_send_file, R.drawable.ic_files, R.string.contact_action_send_file);
				menu.addItem(R.string.contact_action_send_foto_from_cam, R.drawable.ic_files, R.string.contact_action_send_foto_from_cam);
				menu.addItem(R.string.voip_start_call, R.drawable.notification_bar_call, R.string.voip_start_call);
				menu.addItem(R.string.contact_action_vislist, R.drawable.visible_icon, R.string.contact_action_vislist);
			}
			menu.addItem(R.string.vislist_item_ignore, R.drawable.ignore_icon, R.string.vislist_item_ignore);
			menu.addItem(R.string.contact_list_close_chat, R.drawable.ic_close_chat, R.string.contact_list_close_chat);
			selectedIndex = 0;
			new AlertDialog.Builder(this).setTitle(R.string.select_action).setAdapter(menu, new ContextMenuClickListener(this, menu))
					.setOnKeyListener(new BackKeyListener(this)).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(contactName);
		switch (id) {
		case 3: {
			View view = getLayoutInflater().inflate(R.layout.blogostatus_reply, null);
			return builder.setView(view).setPositiveButton(R.string.ok, new SendReplyClickListener(this, view))
					.setNegativeButton(R.string.cancel, new CancelClickListener(this)).create();
		}
		case 5:
			return builder.setMessage(R.string.contact_list_not_connected_question)
					.setPositiveButton(R.string.yes, new DisconnectClickListener(this))
					.setNegativeButton(R.string.no, new DialogCancelListener(this)).create();
		case 7: {
			int selected = contact.highlighted ? 0 : contact.muted ? 1 : 2;
			return builder.setSingleChoiceItems(R.array.vislist_items, selected, new VisibilityChoiceListener(this, selected)).create();
		}
		case 8:
			return builder.setMessage(R.string.vislist_ignore_confirm)
					.setPositiveButton(R.string.yes, new VisListApplyListener(this))
					.setNegativeButton(R.string.no, new DismissClickListener(this)).create();
		case 9:
			return builder.setMessage(R.string.chat_activity_conference_wakeup_to)
					.setPositiveButton(R.string.yes, new WakeUpConfirmListener(this))
					.setNegativeButton(R.string.no, new SecondaryCancelListener(this)).create();
		default:
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (chatSession != null && AgentRuntime.imService != null) {
			chatSession.activate();
			AgentRuntime.imService.sendMessage(chatSession);
		}
	}

	@Override
	protected void onPause() {
		if (chatSession != null && AgentRuntime.imService != null) {
			chatSession.deactivate();
			AgentRuntime.imService.deleteMessage(chatSession);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cancelRefresh();
		if (AgentRuntime.imService != null) {
			AgentRuntime.imService.removeHandler(uiHandler);
		}
		try {
			unbindService(serviceConnection);
		} catch (IllegalArgumentException ignored) {
		}
		super.onDestroy();
	}
}
