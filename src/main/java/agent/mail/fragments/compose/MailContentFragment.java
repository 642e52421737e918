/*
 * Shows one mail message from the mailbox manager and runs the actions taken on it. onCreate picks
 * light or dark styles from the theme preference, and onCreateView inflates the matching layout
 * and wires the listeners. Once bound, attachManager registers this fragment as a callback and
 * starts the read task; onMessage then fills the header, body and attachment list. Every task it
 * starts (read, flags, move, spam, attachment download) overwrites operationId, and most callbacks
 * act only when their id matches it. progressDialog3 holds the one progress dialog of the current
 * task. Attachment clicks lead through a confirmation dialog to a download, progress updates,
 * onFile and openFile.
 */
package agent.mail.fragments.compose;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.FragmentSwitchRequest;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.filebrowser.FileUtils;

import agent.mail.mailbox.BottomBar;
import agent.mail.mailbox.BottomBarListener;
import agent.mail.mailbox.MailBoxManager;
import agent.mail.mailbox.MailContentToolbarHandler;
import agent.mail.mailbox.MailMessage2;
import agent.mail.mailbox.MailboxItemStyles;
import agent.mail.mailbox.MailboxListener;
import agent.mail.mailbox.MailboxMailContentRightToolbarView;
import agent.mail.mailbox.attachment.AttachmentFiles;
import agent.mail.mailbox.attachment.AttachmentInfo;
import agent.mail.mailbox.attachment.AttachmentList;
import agent.mail.mailbox.attachment.AttachmentView;
import agent.mail.mailbox.request.Credentials;
import agent.mail.util.Dialogs;
import agent.mail.util.c2dm.PushManager;
import agent.mail.util.c2dm.PushNotificationTracker;
import agent.mail.util.c2dm.PushRequest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailContentFragment extends BaseMailFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
		MailContentToolbarHandler, MailboxListener, BottomBarListener {
	/**
	 * Header views that onMessage fills; the text widths in them decide whether the header expand
	 * control is shown.
	 */
	TextView subjectView;
	TextView fromView;
	TextView toView;
	TextView ccView;

	TextView dateView;
	ImageView flagButton;
	/**
	 * Reused for each message: onMessage sets its time and formats it with dateFormat as
	 * day.month.year hour:minute.
	 */
	private Date date = new Date();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	private TextView contentText;
	private LinearLayout attachmentsContainer;
	private MailboxMailContentRightToolbarView rightToolbar;
	private LinearLayout headerLayout;
	ImageView headerControl;
	ImageView headerControlHide;
	private View contentView;
	ScrollView scrollView;
	private MailboxItemStyles itemStyles;
	private SharedPreferences preferences2;
	/**
	 * 0 selects the light layout and styles, 1 the dark ones; a stored theme that is neither
	 * "light" nor "dark" leaves the default 0.
	 */
	int themeMode;
	/**
	 * The single progress dialog of the current task; dismissProgress dismisses it and sets it
	 * back to null, so a newer dialog replaces the reference to an older one.
	 */
	ProgressDialog progressDialog3;
	private View.OnClickListener attachCounterClickListener = new ScrollDownClickListener(this);
	private View.OnClickListener flagClickListener = new ContentClickListener(this);
	/**
	 * Set by handleFailure once the tracked task ends; isHostReady then asks the current list
	 * fragment to show a result toast.
	 */
	boolean needsRefresh = false;
	private View.OnClickListener attachmentClickListener = new LinkClickListener(this);
	/**
	 * Cancel handler for the move and spam-report progress dialogs; download dialogs use
	 * cancelListenerSecond instead.
	 */
	DialogInterface.OnCancelListener cancelListener = new SyncCancelListener(this);
	DialogInterface.OnCancelListener cancelListenerSecond = new CancelListener(this);
	/**
	 * Id of the most recently started manager task; onMessage, onJson, onProgress and
	 * handleFailure ignore results that carry any other id.
	 */
	int operationId;
	String mailKey;
	long timestamp;
	boolean flagged;
	Credentials account;
	/**
	 * Set in onMessage from the sender's full address; the text between its angle brackets names
	 * the attachment folder on disk.
	 */
	String folderName;
	private int attachmentCount;
	private String downloadedPath;
	AttachmentList attachments;
	AttachmentInfo selectedAttachment;
	/**
	 * File delivered by the last finished download, opened by OpenDownloadedClickListener from
	 * dialog 4.
	 */
	File downloadedFile;
	/**
	 * Attachment size parsed from its size string; it is the progress bar maximum and the divisor
	 * in onProgress, and 0 means the size was unknown or unparsable.
	 */
	int totalSize;
	/**
	 * Last percentage written to the progress bar, so onProgress only redraws after a jump of more
	 * than 5 points.
	 */
	int lastProgress;
	MailMessage2 message;
	BottomBar bottomBar;
	/**
	 * When true, onMessage follows the read with a flags request for the same message.
	 */
	private boolean loadOnOpen;

	/**
	 * mailKey identifies the message for every manager task; the read itself waits for
	 * attachManager.
	 */
	public MailContentFragment(String mailKey, long timestamp, boolean loadOnOpen) {
		this.mailKey = mailKey;
		this.timestamp = timestamp;
		this.loadOnOpen = loadOnOpen;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		preferences2 = PreferenceManager.getDefaultSharedPreferences(AgentRuntime.appContext);
		preferences2.registerOnSharedPreferenceChangeListener(this);
		// The preference defaults to "light", so a missing setting gives the light theme.
		String theme = preferences2.getString("theme_preference", "light");
		if ("light".equals(theme)) {
			themeMode = 0;
		} else if ("dark".equals(theme)) {
			themeMode = 1;
		}
		itemStyles = new MailboxItemStyles(themeMode);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
		View view = null;

		// Dark theme uses its own layout; the view ids below are looked up the same way in both.
		if (themeMode == 1)
			view = inflater.inflate(R.layout.mailbox_mail_message_content_plain_dark, group, false);
		else
			view = inflater.inflate(R.layout.mailbox_mail_message_content_plain, group, false);
		bottomBar = (BottomBar) view.findViewById(R.id.bottom_bar);
		// Not every layout has to carry a bottom bar; it is wired only when present, with this
		// fragment receiving its button clicks in onItemClick.
		if (bottomBar != null) {
			bottomBar.set(BottomBar.ButtonsMailView, this);
		}
		subjectView = (TextView) view.findViewById(R.id.mailbox_mailmessage_content_theme);
		fromView = (TextView) view.findViewById(R.id.mailbox_mailmessage_content_from_field);
		toView = (TextView) view.findViewById(R.id.mailbox_mailmessage_content_to_field);
		ccView = (TextView) view.findViewById(R.id.mailbox_mailmessage_content_cc_field);

		dateView = (TextView) view.findViewById(R.id.mailbox_mailmessage_content_date);

		flagButton = (ImageView) view.findViewById(R.id.mailbox_mailmessage_content_flagged);
		// The same listener object is attached to the flag button and to both header toggles
		// below.
		flagButton.setOnClickListener(flagClickListener);

		contentText = (TextView) view.findViewById(R.id.mailbox_mailmessage_content_view);

		headerLayout = (LinearLayout) view.findViewById(R.id.mailbox_mailmessage_content_header);

		headerControl = (ImageView) view.findViewById(R.id.mailbox_mailmessage_content_header_control);
		headerControl.setOnClickListener(flagClickListener);

		headerControlHide = (ImageView) view.findViewById(R.id.mailbox_mailmessage_content_header_control_hide);
		headerControlHide.setOnClickListener(flagClickListener);

		rightToolbar = (MailboxMailContentRightToolbarView) view.findViewById(R.id.mailbox_mailcontent_right_toolbar);
		// Right toolbar actions come back to this fragment through onMarkSpamClicked,
		// onMoveForwardClicked and onBlankClicked.
		rightToolbar.setHandler(this);

		attachmentsContainer = (LinearLayout) view.findViewById(R.id.mailbox_mailcontent_attachments_parent_view);

		TextView attachCounterText = (TextView) view.findViewById(R.id.mailbox_mailcontent_attachcounter_text);
		// Tapping the attachment counter scrolls the content to its bottom, where the attachment
		// views are added.
		attachCounterText.setOnClickListener(attachCounterClickListener);

		scrollView = (ScrollView) view.findViewById(R.id.mailbox_mailcontent_scrollview);

		contentView = view.findViewById(R.id.content_view);

		
		return view;
	}

	/**
	 * Dismisses and forgets the current progress dialog; safe to call when none is showing.
	 */
	private void dismissProgress() {
		if (progressDialog3 != null) {
			progressDialog3.dismiss();
			progressDialog3 = null;
		}
	}

	@Override
	public void onDestroy() {
		// Closes any open progress dialog and unregisters from the manager so its callbacks no
		// longer reach this destroyed fragment.
		dismissProgress();
		if (bound && boxManager != null) {
			boxManager.removeCallback(this);
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Measures the full string with the view's own paint and reports true when it is at least as
	 * wide as the view's measured width; false when either argument is null.
	 */
	private static boolean isTextTruncated(TextView view, String maxWidthString) {
		boolean truncated = false;

		if (view != null && maxWidthString != null) {
			Paint drawPaint = view.getPaint();

			float viewWidth = drawPaint.measureText(maxWidthString);
			// Before the view is laid out its measured width is 0, so any string, even an empty
			// one, counts as truncated.
			float actualWidth = view.getMeasuredWidth();

			if (viewWidth >= actualWidth) {
				truncated = true;
			}
		}

		return truncated;
	}

	@Override
	protected final void attachManager() {
		// Runs once the manager is bound; it ensures an account is selected, registers for
		// callbacks and starts reading the message.
		super.attachManager();
		if (bound && boxManager != null) {
			account = boxManager.getAccount();
			if (account == null) {
				// Without a current account the first account of type 1 is used, built from its
				// login and status text; with an empty list the account stays null.
				List<Account> list = AgentRuntime.imService.getAccountsOfType(1);
				if (list.size() > 0) {
					Account item = list.get(0);
					account = new Credentials(item.getLogin(), item.getStatusText());
					boxManager.switchAccount(account);
					refreshTitle();
				}
			}
			// The callback is registered before the read task starts, so the result of that task,
			// tagged with the returned id, can reach onMessage.
			boxManager.addCallback(this);
			operationId = boxManager.startReadMessageTask(mailKey);
		}
	}

	@Override
	public final void onList(Credentials account, int operationId, Vector items) {
	}

	@Override
	public final void onListPage(int folderId, Vector list, int timestamp) {
	}

	/**
	 * Fills the whole view from the read result, clears this account's push notification entry,
	 * and optionally requests the message flags; results of other tasks and null messages are
	 * ignored.
	 */
	@Override
	public final void onMessage(int operationId, MailMessage2 message) {
		if (this.operationId != operationId)
			return;
		if (message != null) {
			if (bound && boxManager != null) {
				// Only when a push tracker exists: this login's key is removed from it and the
				// unread count is pushed again.
				if (boxManager.c2dmNotifier != null) {
					boxManager.c2dmNotifier = PushNotificationTracker.removeKey(boxManager.c2dmNotifier, account.getLogin());
					PushManager.pushCount(new PushRequest(account.getLogin(), account.getPassword()));
				}
			}

			this.message = message;

			String subject = message.getSubject();
			// An empty subject shows a placeholder string instead of a blank line.
			if (subject.length() > 0)
				subjectView.setText(subject);
			else
				subjectView.setText(getString(R.string.mailbox_mailmessage_empty_subject));
			// once one header line is cut off, the header expand control is shown
			boolean fromTruncated = false;
			boolean toTruncated = false;
			boolean ccTruncated = false;
			// Truncation flags cascade downward: a cut subject marks all three, a cut from line
			// marks to, a cut to line marks cc, so ccTruncated ends true when any header line
			// overflows.
			if (isTextTruncated(subjectView, message.getSubject())) {
				fromTruncated = true;
				toTruncated = true;
				ccTruncated = true;
			}

			fromView.setText(message.getFrom());
			if ((fromTruncated == true) || (isTextTruncated(fromView, message.getFrom()))) {
				toTruncated = true;
			}

			String toToField = new StringBuffer(getString(R.string.mailbox_to)).append(" ").append(message.getToList())
					.toString();
			SpannableString toTitle = new SpannableString(toToField);
			if ((toTruncated == true) || (isTextTruncated(toView, toToField))) {
				ccTruncated = true;
			}

			// Only the label prefix is styled: with a label of length 3 the bold and colour spans
			// cover characters 0 to 3, leaving the address list plain.
			toTitle.setSpan(itemStyles.boldStyle, 0, getString(R.string.mailbox_to).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (themeMode == 1) {
				toTitle.setSpan(itemStyles.whiteColorSpan, 0, getString(R.string.mailbox_to).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				toTitle.setSpan(itemStyles.blackColorSpan, 0, getString(R.string.mailbox_to).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			toView.setText(toTitle);

			String cc = message.getCc();
			// A null or empty cc hides the cc line entirely; ccTruncated may still be true from
			// the lines above.
			if (cc != null && cc.length() > 0) {
				String toCcField = new StringBuffer(getString(R.string.mailbox_cc)).append(" ").append(cc).toString();
				SpannableString ccTitle = new SpannableString(toCcField);

				if ((ccTruncated == true) || (isTextTruncated(ccView, toCcField))) {
					ccTruncated = true;
				}

				ccTitle.setSpan(itemStyles.boldStyle, 0, getString(R.string.mailbox_cc).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (themeMode == 1) {
					ccTitle.setSpan(itemStyles.whiteColorSpan, 0, getString(R.string.mailbox_cc).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ccTitle.setSpan(itemStyles.blackColorSpan, 0, getString(R.string.mailbox_cc).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ccView.setText(ccTitle);
			} else {
				ccView.setVisibility(View.GONE);
			}

			// The date string is seconds since the epoch, hence the factor of 1000 for Date;
			// "1700" becomes 1,700,000 ms, and a non-numeric string throws NumberFormatException
			// out of this callback.
			long time = Long.parseLong(message.getDate());
			date.setTime(time * 1000);
			dateView.setText(dateFormat.format(date));

			flagged = message.isFlagged();
			flagButton.setImageResource(flagged ? R.drawable.mailbox_flag_on : R.drawable.mailbox_flag);

			String content = message.getBody();

			contentText.setText(content);

			if (ccTruncated == true) {
				headerControl.setVisibility(View.VISIBLE);
			} else {
				headerControl.setVisibility(View.GONE);
			}

			attachmentCount = message.getAttachItemsCount();
			attachments = message.getAttachments();
			// The attachment folder comes from the sender's full address, which
			// onAttachmentClicked and getSavedAttachment later cut down to the part inside angle
			// brackets.
			folderName = message.getFromFull();

			// One clickable AttachmentView is added per attachment item, only when the count is
			// positive and the list exists.
			if (attachmentCount > 0) {
				if (attachments != null) {
					Vector items = attachments.getItems();
					attachmentsContainer.setVisibility(View.VISIBLE);
					AttachmentView attachmentView;
					for (Iterator i = items.iterator(); i.hasNext();) {
						AttachmentInfo item = (AttachmentInfo) i.next();
						attachmentView = new AttachmentView(AgentRuntime.appContext, itemStyles, item);
						attachmentView.setOnClickListener(attachmentClickListener);
						attachmentsContainer.addView(attachmentView);
					}
				}
			}

			// The counter text shows the attachment count after a label, for example the label
			// followed by " 3"; it is hidden when there are none.
			final LinearLayout attachCounterView = (LinearLayout) getView().findViewById(R.id.mailbox_mailcontent_attachcounter_view);
			TextView attachCounterText = (TextView) getView().findViewById(R.id.mailbox_mailcontent_attachcounter_text);
			if (attachmentCount > 0) {
				attachCounterText.setText(new StringBuffer(getText(R.string.mailbox_mailcontent_attached_files)).append(" ").append(attachmentCount));
				attachCounterView.setVisibility(View.VISIBLE);
			} else {
				attachCounterView.setVisibility(View.GONE);
			}

			// Replacing operationId here means the read task's id is no longer tracked and onJson
			// accepts the flags reply.
			if (loadOnOpen) {
				if (bound && boxManager != null) {
					operationId = boxManager.requestFlags(message.getId(), message.getFolderId());
				}
			}
		}
	}

	@Override
	public final void onSecurityImage(int requestId, String from, String data) {
	}

	@Override
	public final void onImage(int id, Bitmap bitmap) {
	}

	@Override
	public final void onAddressBook(int operationId, Vector instances) {
	}

	@Override
	public final void onAddressBookChanged(Vector vector) {
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onFailure(String message) {
	}

	/**
	 * Success, error and cancel all end the tracked task the same way through handleFailure.
	 */
	@Override
	public final void onSuccess(int operationId) {
		handleFailure(operationId);
	}

	/**
	 * For the tracked task only: closes the progress dialog, marks that a refresh is needed and
	 * calls isHostReady, whose result is discarded, so the list fragment gets the toast request.
	 */
	private void handleFailure(int operationId) {
		if (this.operationId == operationId) {
			dismissProgress();
			needsRefresh = true;
			isHostReady();
		}
	}

	@Override
	public final void onError(int operationId) {
		handleFailure(operationId);
	}

	/**
	 * Applies the flags reply: each key maps to an array whose first element is the user flag, and
	 * the flag icon is redrawn from the result.
	 */
	@Override
	public final void onJson(int operationId, JSONObject list) {
		if (this.operationId != operationId)
			return;
		if (progressDialog3 != null) {
			dismissProgress();
		}
		for (Iterator<String> i = list.keys(); i.hasNext();) {
			String s = (String) i.next();
			try {
				JSONArray item = list.getJSONArray(s);
				if (item != null) {
					// A key whose value is not an array with two strings throws JSONException and
					// is skipped; the other keys are still read.
					String userFlag = item.getString(0);
					String mailFlag = item.getString(1);
					if (userFlag != null && userFlag.length() > 0) {
						// "1" sets the flag, any other non-empty value clears it, and an empty
						// value leaves it unchanged; {"id":["1","0"]} gives flagged = true.
						flagged = userFlag.equals("1");
					}
					if (mailFlag != null && mailFlag.length() > 0) {
						boolean deleted = mailFlag.equals("1");
					}
				}
			} catch (JSONException e) {
			}
		}
		// Drawn after the loop, so an empty reply just redraws the current state.
		flagButton.setImageResource(flagged ? R.drawable.mailbox_flag_on : R.drawable.mailbox_flag);
	}

	/**
	 * Only a state-keeping request of type 1 is acted on: it moves the message to the folder
	 * carried in the intent and shows a cancelable progress dialog.
	 */
	@Override
	public final void handleSwitchRequest(final FragmentSwitchRequest request) {
		Intent data;

		if (request.keepState) {
			switch (request.type) {
			case 1:
				data = request.intent;
				// A missing folder_id extra reads as -1 and starts no move.
				long folderId = data.getLongExtra("folder_id", -1);
				if (folderId >= 0) {
					if (bound && boxManager != null) {
						operationId = boxManager.startMoveMessagesTask(mailKey, folderId);
						progressDialog3 = ProgressDialog.show(getActivity(), null, getResources().getText(R.string.operation_is_in_progress), true, true);
						progressDialog3.setOnCancelListener(cancelListener);
					}
				}
				return;
			}
		}

		return;

	}

	@Override
	public final void onMarkSpamClicked() {
		if (bound && boxManager != null) {
			operationId = boxManager.startSpamReportTask(mailKey);
			progressDialog3 = ProgressDialog.show(getActivity(), null, getResources().getText(R.string.operation_is_in_progress), true, true);
			progressDialog3.setOnCancelListener(cancelListener);
		}
	}

	@Override
	public final void onMoveForwardClicked() {
		String folderName1 = folderName;
		String mailKey1 = mailKey;
		switchTo(new MailboxCreateNewFragment(2, mailKey1));
		hideRightToolbar();
	}

	@Override
	public final void onBlankClicked() {
		hideRightToolbar();
	}

	private void hideRightToolbar() {
		rightToolbar.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	public final void onCancel(int operationId) {
		handleFailure(operationId);
	}

	/**
	 * Decides which dialog an attachment click leads to: storage not ready (2), file already saved
	 * (3), or confirm download (1); unknown ids and messages without attachments do nothing.
	 */
	protected final void onAttachmentClicked(String fileName) {
		if (attachmentCount <= 0 || attachments == null)
			return;
		AttachmentInfo info = attachments.findById(fileName);
		if (info == null)
			return;
		boolean doNeedAsk = agent.mail.instantmessanger.mrim.filetransfer.FileUtils.isExternalStorageMounted();
		// Storage must be mounted and have more free bytes than the attachment's size; otherwise
		// dialog 2 is shown.
		if (doNeedAsk && info.getFileSizeBytes() < agent.mail.instantmessanger.mrim.filetransfer.FileUtils.getAvailableStorageBytes()) {
			boolean existsFile = false;
			File mappingFile = AttachmentFiles.getMappingFile(account, fileName);
			if (mappingFile != null) {
				existsFile = mappingFile.exists();
			}
			// A file found through the mapping is opened at once, and the dialog below is still
			// shown afterwards.
			if (existsFile) {
				File file = AttachmentFiles.readMappedFile(account, fileName);
				openFile(file);
			}
			selectedAttachment = info;
			boolean exists = false;
			Credentials account = this.account;
			String folderName = this.folderName;
			String fileName1 = info.getFileName();
			String relativePath = null;
			// only the part inside angle brackets names the attachment folder
			if (folderName.contains("<") && folderName.contains(">")) {
				// For a folder name of "Name <user@host>" the index after "<" is 6 and ">" is at
				// 15, giving relativePath "user@host"; a name without both brackets is used whole.
				int index = folderName.indexOf("<") + 1;
				int index2 = folderName.indexOf(">");
				relativePath = folderName.substring(index, index2);
			} else {
				relativePath = folderName;
			}
			File dir = AttachmentFiles.getAttachmentDir(account, relativePath);
			if (dir != null) {
				File file = new File(dir, fileName1);
				if (file.exists()) {
					exists = true;
				}
			}
			// A file already in the attachment directory offers dialog 3; otherwise the download
			// confirmation, dialog 1, is shown.
			if (exists) {
				showDialog(3);
			} else {
				showDialog(1);
			}
		} else {
			showDialog(2);
		}
	}

	/**
	 * Looks for the attachment in the same directory onAttachmentClicked checks, derived from
	 * folderName, and returns the file when it exists or null otherwise.
	 */
	File getSavedAttachment(AttachmentInfo info) {
		Credentials account = this.account;
		String folderName = this.folderName;
		String fileName = info.getFileName();
		String relativePath = null;
		// only the part inside angle brackets names the attachment folder
		if (folderName.contains("<") && folderName.contains(">")) {
			relativePath = folderName.substring(folderName.indexOf("<") + 1, folderName.indexOf(">"));
		} else {
			relativePath = folderName;
		}
		File dir = AttachmentFiles.getAttachmentDir(account, relativePath);
		if (dir != null) {
			File file = new File(dir, fileName);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Starts downloading selectedAttachment and shows a cancelable progress dialog; it needs the
	 * bound manager, a selected attachment and the attachment list, otherwise nothing happens.
	 */
	void downloadSelectedAttachment() {
		if (bound && boxManager != null && selectedAttachment != null && attachments != null) {
			operationId = boxManager.startAttachmentTask(selectedAttachment, attachments, folderName);
			totalSize = 0;
			lastProgress = 0;
			try {
				// An unparsable size string leaves totalSize at 0, which onProgress treats as
				// unknown and never updates.
				totalSize = Integer.parseInt(selectedAttachment.getFileSize());
			} catch (Exception e) {
			}
			// A known size gives a horizontal bar with that maximum; an unknown size gives an
			// indeterminate spinner.
			if (totalSize != 0) {
				ProgressDialog dialog = new ProgressDialog(getActivity());
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setMessage(getResources().getText(R.string.loading_progress));
				dialog.setCancelable(true);
				dialog.setOnCancelListener(cancelListenerSecond);
				dialog.setMax(totalSize);
				progressDialog3 = dialog;
				progressDialog3.show();
			} else {
				progressDialog3 = ProgressDialog.show(getActivity(), null, getResources().getText(R.string.loading_progress), true, true);
				progressDialog3.setOnCancelListener(cancelListenerSecond);
			}
		}
	}

	/**
	 * Builds and shows one of the attachment dialogs by id: 1 confirm download, 2 storage not
	 * ready, 3 already saved, 4 download finished.
	 */
	private Dialog showDialog(int dialogId) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog;

		switch (dialogId) {
		case 3:
			builder.setMessage(getString(R.string.mailbox_mailcontent_attach_download_already_exists));
			builder.setTitle(R.string.app_name);
			// Positive opens the saved copy through OpenExistingClickListener; negative goes to
			// RetryClickListener.
			builder.setPositiveButton(R.string.mailbox_mailcontent_attach_download_already_exists_open_exist, new OpenExistingClickListener(this))
					.setNegativeButton(R.string.mailbox_mailcontent_attach_download_already_exists_rename_new, new RetryClickListener(this));
			dialog = builder.create();
			break;

		case 1:
			builder.setTitle(R.string.app_name);
			if (selectedAttachment != null) {
				// The message is three string parts with the quoted display name and the size
				// between them; without a selected attachment the dialog has no message.
				StringBuffer buf = new StringBuffer(getString(R.string.mailbox_mailcontent_attach_download_confirm_part_1)).append(" \"")
						.append(selectedAttachment.getFileNameShow()).append("\" ")
						.append(getString(R.string.mailbox_mailcontent_attach_download_confirm_part_2)).append(" ")
						.append(getString(R.string.mailbox_mailcontent_attach_download_confirm_part_3)).append(" ").append(selectedAttachment.getFileSize())
						.append(" кБ");
				builder.setMessage(buf.toString());
			}
			builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this)).setNegativeButton(R.string.cancel, new DismissClickListener(this));
			dialog = builder.create();
			break;

		case 2:
			builder.setMessage(getString(R.string.mailbox_mailcontent_attach_sd_card_is_not_ready));
			builder.setTitle(R.string.app_name);
			builder.setPositiveButton(R.string.ok, new IgnoreClickListener(this));
			dialog = builder.create();
			break;

		case 4:
			builder.setMessage(new StringBuffer(getString(R.string.mailbox_mailcontent_attach_download_successfully_loaded_part_1)).append(" ")
					.append(downloadedPath).append(" ").append(getString(R.string.mailbox_mailcontent_attach_download_successfully_loaded_part_2)).toString());
			builder.setTitle(R.string.app_name);
			builder.setPositiveButton(R.string.mailbox_mailcontent_attach_download_already_exists_open_exist, new OpenDownloadedClickListener(this))
					.setNegativeButton(R.string.cancel, new CancelDialogClickListener(this));
			dialog = builder.create();
			break;

		default:
			dialog = null;
			break;
		}

		dialog.show();
		return dialog;
	}

	@Override
	public final void onFile(File file) {
		if (file != null) {
			downloadedPath = file.getAbsolutePath();
			downloadedFile = file;
			showDialog(4);
		}
		dismissProgress();
	}

	@Override
	public final void onProgress(int operationId, int size) {
		if (progressDialog3 != null && totalSize != 0 && this.operationId == operationId) {
			// With totalSize 200 and size 20480: 2048000 / 1024 / 200 = 10, which exceeds
			// lastProgress 0 by more than 5, so the bar moves to 20; at size 30720 the result 15
			// is only 5 ahead and is skipped.
			int progress = size * 100 / 1024 / totalSize;
			if (progress - lastProgress > 5) {
				progressDialog3.setProgress(size / 1024);
				lastProgress = progress;
			}
		}
	}

	/**
	 * A missing file shows a toast; otherwise a view intent with the file's URI and MIME type is
	 * sent, and a toast is shown when no activity can handle it.
	 */
	void openFile(File file) {
		if (!file.exists()) {
			Toast.makeText(AgentRuntime.appContext, R.string.file_dose_not_exists, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Both the URI and the MIME type come from the file, so the chosen viewer depends on
			// the file's extension or content as FileUtils reads it.
			intent.setDataAndType(FileUtils.toUri(file), FileUtils.getMimeType(file));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(AgentRuntime.appContext, R.string.application_unavailable_to_open_this_file, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onProfilesChanged() {
	}

	@Override
	public final void onListRange(int operationId, Vector messages, int limit, int offset) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
	}

	@Override
	public final boolean isHostReady() {
		boolean ready = super.isHostReady();
		if (needsRefresh) {
			Fragment fragmentHost = getActivity2().getCurrentFragment();
			if (fragmentHost != null && fragmentHost instanceof MailboxListFragment) {
				((MailboxListFragment) fragmentHost).setShowResultToast(true);
			}
		}
		return ready;
	}

	@Override
	public final void onItemClick(int buttonType) {
		switch (buttonType) {
		case 7:
			if (bound && boxManager != null) {
				// Moves this message to folder 500002 with a cancelable progress dialog, tracked
				// like the other move.
				operationId = boxManager.startMoveMessagesTask(mailKey, 500002L);
				progressDialog3 = ProgressDialog.show(getActivity(), null, getResources().getText(R.string.operation_is_in_progress), true, true);
				progressDialog3.setOnCancelListener(cancelListener);
			}
			break;
		case 9:
			// Button 9 toggles the right toolbar between visible and gone.
			if (rightToolbar.getVisibility() == View.VISIBLE) {
				hideRightToolbar();
			} else {
				rightToolbar.setVisibility(View.VISIBLE);
			}
			break;
		case 10:
			if (message != null) {
				// With several recipients a two-item list asks whether to reply to the sender or
				// to all, handled by ReplyAllChoiceListener2; otherwise compose opens in mode 3;
				// nothing happens before the message has loaded.
				if (message.hasMultipleRecipients()) {
					ArrayAdapter<String> arrayReply = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
					arrayReply.add(getString(R.string.mailbox_reply_all_to_sender));
					arrayReply.add(getString(R.string.mailbox_reply_all_to_all));
					Dialogs.showListDialog(activity, arrayReply, getActivity().getString(R.string.mailbox_reply_all_alert), new ReplyAllChoiceListener2(this));
					break;
				} else {
					switchTo(new MailboxCreateNewFragment(3, mailKey));
				}
			}
			break;	
		case 11:
			// Opens the folder list in mode 2 as a new fragment entry, passing this fragment and
			// an empty intent.
			getActivity2().addFragmentEntry(new FragmentSwitchRequest(new Intent(), this, new FolderListFragment(2)));
			break;
		default:
			break;
		}
	}

	@Override
	public final void onResult(MailBoxManager manager, int event, Object data) {
		if (event == 5) {
			operationId = manager.startReadMessageTask(mailKey);
		}
		super.onResult(manager, event, data);
	}
}
