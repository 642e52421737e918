/*
 * Runs the mail compose screen: it fills the To, Cc, subject and body fields, collects attachments
 * from a file browser, uploads them and then sends the mail through the bound box manager.
 * attachManager registers the fragment as a mailbox callback. For modes above 1 it also starts
 * reading the original message, which onMessage turns into a prefixed subject and a quoted body.
 * onSendClicked either sends at once or first runs an UploadController, whose progress, completion
 * and failure callbacks lead to doSend. Send results come back through onSecurityImage and
 * onImage, matched against requestId, and end in a status, captcha or closing dialog.
 */
package agent.mail.fragments.compose;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.filebrowser.FileBrowserActivity;
import agent.mail.mailbox.BottomToolbarHandler;
import agent.mail.mailbox.MailMessage;
import agent.mail.mailbox.MailMessage2;
import agent.mail.mailbox.MailboxCreateNewBottomToolbar;
import agent.mail.mailbox.MailboxItemStyles;
import agent.mail.mailbox.MailboxListener;
import agent.mail.mailbox.addressbook.AddressAdapter;
import agent.mail.mailbox.addressbook.ContactEntry;
import agent.mail.mailbox.attach.upload.AttachmentView;
import agent.mail.mailbox.attach.upload.UploadBatchListener;
import agent.mail.mailbox.attach.upload.UploadController;
import agent.mail.mailbox.request.Credentials;
import agent.mail.util.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Acts as the toolbar handler, the mailbox callback and the upload listener at once, so the box
 * manager and the uploader both report back into this one fragment.
 */
public class MailboxCreateNewFragment extends BaseMailFragment implements BottomToolbarHandler, MailboxListener, UploadBatchListener {
    private LinearLayout ccContainer;
    private ImageView ccAddressbookButton;
    AutoCompleteTextView toField;
    private AutoCompleteTextView ccField;
    private EditText subjectField;
    private EditText bodyField;
    private LinearLayout attachmentsContainer;
    private ImageView addressbookButton;
    /**
     * Filled from boxManager.getAccount() once the manager is attached.
     */
    private Credentials mailboxFolder;
    /**
     * Id returned by the most recently started box manager task. onSecurityImage and onImage
     * ignore any callback whose queue id differs, so results of other tasks never touch this
     * screen.
     */
    private int requestId;
    private MailboxCreateNewBottomToolbar bottomToolbar;
    /**
     * Selects the compose kind: 2 forwards, 3 to 5 reply, and any value above 1 loads the original
     * message first.
     */
    private int mode;
    /**
     * Makes the first address book callback ask once for a sync if one is due, and never again for
     * this fragment.
     */
    private boolean needsInit = true;
    /**
     * Reused instance that onMessage sets to the original message time before formatting it.
     */
    private Date date = new Date();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Maps a file's absolute path to its File in insertion order, so the views and the upload list
     * follow the order the files were picked, and picking a path already present is skipped.
     */
    LinkedHashMap attachments;
    AttachmentView selectedAttachment;
    private MailboxItemStyles attachmentList;
    /**
     * Id shared by the attachment upload and the following send, so both requests carry the same
     * session value.
     */
    String sessionId;
    private Bitmap captchaBitmap;
    private String dialogMessage;
    /**
     * Whichever progress dialog is currently shown, loading, uploading or sending; null when none
     * is shown.
     */
    ProgressDialog progressDialog2;
    private String inReplyToStoreId;
    /**
     * Last percentage pushed to the upload progress bar, used to throttle updates in onProgress.
     */
    int lastProgress;

    public MailboxCreateNewFragment(int mode, String inReplyToStordId) {
        super();
        this.mode = mode;
        this.inReplyToStoreId = inReplyToStordId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView;
        // A themeId of 1 picks the dark variant of the same layout; both layouts must define every
        // id looked up below.
        if (themeId == 1) {
            fragmentView = inflater.inflate(R.layout.mailbox_create_new_dark, container, false);
        } else {
            fragmentView = inflater.inflate(R.layout.mailbox_create_new, container, false);
        }
        toField = (AutoCompleteTextView) fragmentView.findViewById(R.id.mailbox_create_new_to);
        ccField = (AutoCompleteTextView) fragmentView.findViewById(R.id.mailbox_create_new_cc);
        ccContainer = (LinearLayout) fragmentView.findViewById(R.id.mailbox_edit_cc);
        ccAddressbookButton = (ImageView) fragmentView.findViewById(R.id.mailbox_create_new_cc_addressbook_view);
        subjectField = (EditText) fragmentView.findViewById(R.id.mailbox_create_new_theme);
        bodyField = (EditText) fragmentView.findViewById(R.id.mailbox_create_new_body);
        addressbookButton = (ImageView) fragmentView.findViewById(R.id.mailbox_create_new_addressbook_view);
        toField.setOnFocusChangeListener(focusListener);
        subjectField.setOnFocusChangeListener(focusListener);
        bodyField.setOnFocusChangeListener(focusListener);
        toField.setOnTouchListener(touchListener);
        subjectField.setOnTouchListener(touchListener);
        bodyField.setOnTouchListener(touchListener);
        bottomToolbar = (MailboxCreateNewBottomToolbar) fragmentView.findViewById(R.id.mailbox_bottom_toolbar_view);
        bottomToolbar.setHandler(this);
        addressbookButton.setOnClickListener(addressbookClickListener);
        ccAddressbookButton.setOnClickListener(addressbookClickListener);
        // One styles object, built with 0, is shared by every AttachmentView that
        // refreshAttachments creates.
        attachmentList = new MailboxItemStyles(0);
        attachmentsContainer = (LinearLayout) fragmentView.findViewById(R.id.mailbox_createnew_attachments_parent_view);
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in attachManager so the manager stops calling into a destroyed
        // fragment.
        if (bound && boxManager != null) {
            boxManager.removeCallback((MailboxListener) this);
        }
        super.onDestroy();
    }

    @Override
    protected final void attachManager() {
        super.attachManager();
        // Does nothing until the service is bound and the manager exists, so no callback, account
        // or read task is set up before then.
        if (bound && boxManager != null) {
            mailboxFolder = boxManager.getAccount();
            boxManager.addCallback((MailboxListener) this);
            boxManager.refreshAddressBook();
            // Forward and reply modes need the original message. The cancelable loading dialog
            // stays up until onMessage calls dismissProgress.
            if (mode > 1) {
                String inReplyToStoreId = this.inReplyToStoreId;
                boxManager.startReadMessageTask(inReplyToStoreId);
                progressDialog2 = ProgressDialog.show(getActivity(), null,
                        getResources().getText(R.string.loading), true, true);
                progressDialog2.setOnCancelListener(cancelListener);
            }
        }
    }

    @Override
    protected final void onDisconnected() {

    }

    @Override
    public final void onList(Credentials folder, int mode, Vector messages) {
    }

    /**
     * Passing null clears the Cc text and hides its row. Because doSend reads Cc only while the
     * row is visible, a hidden row means no Cc is sent.
     */
    final void setCcAddress(String ccAddress) {
        if (ccAddress == null) {
            ccField.setText("");
            ccContainer.setVisibility(View.GONE);
        } else {
            ccContainer.setVisibility(View.VISIBLE);
            ccField.setText(ccAddress);
        }
    }

    /**
     * Turns the loaded original into the new draft. Mode 2 prefixes the subject with "Fwd: " and
     * leaves the recipients alone. Modes 3 to 5 prefix "Re: " and choose recipients. All modes
     * then add a quoted header with the original's date and sender.
     */
    @Override
    public final void onMessage(int mailbox, MailMessage2 message) {
        String replyAddress;
        String subjectString;

        String subject = message.getSubject();
        String body = message.getBody();
        subjectString = subject;

        if (mode == 2) {
            subjectString = "Fwd: ";
            // A missing subject gives the bare prefix without its trailing space, "Fwd:" here and
            // "Re:" below.
            if (subject != null) {
                subjectString = new StringBuffer(subjectString).append(subject).toString();
            } else {
                subjectString = new StringBuffer("Fwd:").toString();
            }
        } else if ((mode == 3) || (mode == 4) || (mode == 5)) {
            subjectString = "Re: ";
            if (subject != null) {
                subjectString = new StringBuffer(subjectString).append(subject).toString();
            } else {
                subjectString = new StringBuffer("Re:").toString();
            }
            // With several recipients, mode 4 fills To and Cc from the reply-all fields at once.
            // Mode 3 shows a list dialog, with the sender-only and reply-all entries, whose choice
            // is handled by ReplyAllChoiceListener. Mode 5, or a single recipient, replies to the
            // sender only and hides Cc.
            if (message.hasMultipleRecipients() && (mode != 5)) {
                if (mode == 4) {
                    setCcAddress(message.replyAllCc);
                    replyAddress = message.replyAllTo;
                    toField.setText(replyAddress);
                } else {
                    ArrayAdapter<String> myAdapter =
                            new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
                    String replyToSender = getString(R.string.mailbox_reply_all_to_sender);
                    myAdapter.add(replyToSender);
                    String replyToAll = getString(R.string.mailbox_reply_all_to_all);
                    myAdapter.add(replyToAll);
                    Dialogs.showListDialog(activity, myAdapter, getActivity().getString(R.string.mailbox_reply_all_alert), new ReplyAllChoiceListener(this, message));
                }
            } else {
                replyAddress = message.getFrom();
                setCcAddress(null);
                toField.setText(replyAddress);
            }
        }

        String datestring = message.getDate();
        // Create date for reply mail header
        try {
            // timestamp to milliseconds
            long dateMillis = Long.parseLong(datestring) * 1000L;
            date.setTime(dateMillis);
            datestring = dateFormat.format(date);
        } catch (Throwable e) {
            datestring = dateFormat.format(new Date(System.currentTimeMillis()));
        }

        // The quoted block is two blank lines, then "<date> <from label> <full sender>", then,
        // only when the original has a body, another blank line and that body.
        String replyBody = null;
        if (body != null) {
            replyBody = new StringBuffer("\n\n").append(datestring).append(" ").
                    append(getString(R.string.mailbox_fwd_mail_message_utils_mail_from)).append(" ")
                    .append(message.getFromFull()).append("\n\n").append(message.getBody()).toString();
        } else {
            replyBody = new StringBuffer("\n\n").append(datestring).append(" ").
                    append(getString(R.string.mailbox_fwd_mail_message_utils_mail_from)).append(" ")
                    .append(message.getFromFull()).toString();
        }

        subjectField.setText(subjectString);
        bodyField.setText(replyBody);

        // Closes the loading dialog opened in attachManager.
        dismissProgress();
    }

    @Override
    public final void onListPage(int mailbox, Vector addressBook, int count) {
    }

    @Override
    public final void onSendClicked() {
        if (bound && boxManager != null) {
            // A fresh id is made on every press, so a retried send gets a new session.
            sessionId = generateMessageId();
            // With attachments the upload runs first; sending follows in onAllUploaded()
            if ((attachments != null) && (attachments.size() > 0)) {
                // Copies the map's files into a Vector in insertion order for the uploader, which
                // reports back through onProgress, onAllUploaded and onUploadFailed.
                Vector uploadfiles = new Vector();
                Iterator i = attachments.values().iterator();
                File nextFile;
                while (i.hasNext()) {
                    nextFile = (File) i.next();
                    uploadfiles.add(nextFile);
                }
                new UploadController(sessionId, uploadfiles, this, boxManager.getCookie(), boxManager).start();
                // A horizontal bar with a maximum of 100 matches the percentage computed in
                // onProgress. lastProgress is reset so the first update of this upload passes the
                // threshold there.
                ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setMessage(getResources().getText(R.string.loading_progress));
                progress.setCancelable(true);
                progress.setOnCancelListener(cancelListener);
                progress.setMax(100);
                lastProgress = 0;
                progressDialog2 = progress;
                progressDialog2.show();
            } else {
                // Without attachments the send starts before the dialog is shown. Its result
                // arrives in onSecurityImage or onImage, which dismiss the dialog.
                doSend(null);
                progressDialog2 = ProgressDialog.show(getActivity(), null,
                        getResources().getText(R.string.mailbox_sending_message), true,
                        true);
                progressDialog2.setOnCancelListener(cancelListener);
            }
        }
    }

    /** Sends the mail, with the word of the captcha picture when the server asked for one. */
    final void doSend(String securityWord) {
        String cc = null;
        // Cc is taken only while its row is visible, so text left in a hidden Cc field is not
        // sent.
        boolean ccVisible = (ccContainer.getVisibility() == View.VISIBLE);
        if (ccVisible) {
            cc = ccField.getText().toString();
        }
        // The returned id becomes requestId for matching the result. The original's id goes into
        // the forward slot only for mode 2 and into the reply slot only for modes 3 to 5; other
        // modes pass null in both.
        requestId = boxManager.startSendMessageTask(sessionId, toField.getText().toString(), subjectField.getText().toString(),
                bodyField.getText().toString(), securityWord, null,
                (mode == 2 ? inReplyToStoreId : null),
                ((mode == 3) || (mode == 4) || (mode == 5) ? inReplyToStoreId : null), cc);

    }

    // Last eight hex digits of the current time
    static final String generateMessageId() {
        // The hex time is usually longer than eight digits. For example "abc12345678" keeps only
        // "12345678", while a string of eight digits or fewer is returned unchanged.
        String id = Long.toHexString(System.currentTimeMillis());
        int len = id.length();
        if (len > 8) {
            id = id.substring(len - 8);
        }
        return id;
    }

    private void dismissProgress() {
        // Clearing the field makes later calls harmless and lets onProgress skip its updates once
        // no dialog is left.
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
    }

    /**
     * Reports the outcome of the send task. An error of exactly "1" starts a list task and makes
     * it the tracked request. Any other non-empty status is shown as a plain message. Otherwise
     * the send counts as successful: the original message, if one is found, is marked forwarded,
     * and a dialog that closes the screen is shown.
     */
    @Override
    public final void onSecurityImage(int queueId, String status, String error) {
        if (queueId == requestId) {
            if ((error != null) && (error.length() > 0) && error.equals("1")) {
                if (bound && boxManager != null) {
                    requestId = boxManager.startListTask();
                }
            } else if ((status != null) && (status.length() > 0)) {
                dismissProgress();
                dialogMessage = status;
                showDialog(DIALOG_STATUS);
            } else {
                dismissProgress();
                if (inReplyToStoreId != null) {
                    MailMessage message = boxManager.findProfile(inReplyToStoreId);
                    if (message != null) {
                        message.markForwarded();
                    }
                }
                StringBuffer dm = new StringBuffer();
                dm.append(getString(R.string.mailbox_sending_success_part_1));
                dm.append(" ");
                String subject = subjectField.getText().toString();
                dm.append("\"");
                // Subjects longer than 50 characters are cut to their first 50 and end with "...",
                // so a 60-character subject shows 50 characters followed by the dots.
                if (subject.length() > 50) {
                    dm.append(subject.substring(0, 50));
                    dm.append("...");
                } else {
                    dm.append(subject);
                }
                dm.append("\"");
                dm.append(" ");
                dm.append(getString(R.string.mailbox_sending_success_part_2));
                dialogMessage = dm.toString();
                showDialog(DIALOG_CLOSE_AFTER_STATUS);
            }
        }
    }

    /**
     * Ids for showDialog. STATUS and CLOSE_AFTER_STATUS show whatever dialogMessage holds, so
     * callers set it first.
     */
    private static final int DIALOG_STATUS = 1;
    private static final int DIALOG_ENTER_CAPTCHA = 2;
    private static final int DIALOG_ATTACHMENT_OPTIONS = 3;
    private static final int DIALOG_CLOSE_AFTER_STATUS = 4;
    private static final int DIALOG_CONFIRM_CANCEL = 5;

    /**
     * Builds and shows the dialog for one of the ids above and returns it. An unknown id shows
     * nothing and returns null. Each button's listener gets this fragment, so its action can reach
     * the fields and the send methods.
     */
    protected final Dialog showDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_STATUS:
                LayoutInflater factory = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(dialogMessage);
                builder.setTitle(R.string.app_name);
                builder.setPositiveButton(R.string.ok, new OkDialogListener(this));
                dialog = builder.create();
                dialog.show();
                break;
            case DIALOG_ENTER_CAPTCHA:
                LayoutInflater factory2 = getActivity().getLayoutInflater();
                // The captcha layout is inflated here so CaptchaOkListener receives the same view
                // and can read the word typed into it.
                final View captchaView = factory2.inflate(R.layout.mailbox_captcha_request_dialog, null);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                builder2.setView(captchaView);
                builder2.setTitle(R.string.mailbox_captcha_request_dialog_title);
                ImageView iv = (ImageView) captchaView.findViewById(R.id.mailbox_captcha_request_imageview);
                // captchaBitmap must be set before this case runs; onImage does so.
                iv.setImageBitmap(captchaBitmap);
                builder2
                        .setPositiveButton(R.string.ok, new CaptchaOkListener(this, captchaView))
                        .setNegativeButton(R.string.cancel, new CaptchaCancelListener(this));
                dialog = builder2.create();
                dialog.show();
                break;
            case DIALOG_ATTACHMENT_OPTIONS:
                LayoutInflater factory3 = getActivity().getLayoutInflater();
                AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
                builder3.setMessage(R.string.mailbox_mailcontent_attach_upload_sected_action);
                builder3.setTitle(R.string.app_name);
                builder3
                        .setPositiveButton(R.string.open, new OpenAttachmentListener(this))
                        .setNeutralButton(R.string.delete, new DeleteAttachmentListener(this))
                        .setNegativeButton(R.string.cancel, new AttachmentCancelListener(this));
                dialog = builder3.create();
                dialog.show();
                break;
            case DIALOG_CLOSE_AFTER_STATUS:
                LayoutInflater factory1 = getActivity().getLayoutInflater();
                AlertDialog.Builder builderCloseAfter = new AlertDialog.Builder(getActivity());
                builderCloseAfter.setMessage(dialogMessage);
                builderCloseAfter.setTitle(R.string.app_name);
                builderCloseAfter.setPositiveButton(R.string.ok, new CloseAfterOkListener(this));
                dialog = builderCloseAfter.create();
                dialog.show();
                break;
            case DIALOG_CONFIRM_CANCEL:
                LayoutInflater factoryConfirm = getActivity().getLayoutInflater();
                AlertDialog.Builder builderConfirm = new AlertDialog.Builder(getActivity());
                builderConfirm.setMessage(R.string.mailbox_create_new_cancel_confirm);
                builderConfirm.setTitle(R.string.app_name);
                builderConfirm.setPositiveButton(R.string.yes, new ConfirmCloseListener(this))
                        .setNegativeButton(R.string.no, new KeepEditingListener(this));
                dialog = builderConfirm.create();
                dialog.show();
                break;
        }
        return dialog;
    }

    /**
     * A captcha image for the tracked send replaces the sending dialog with the captcha prompt.
     */
    @Override
    public final void onImage(int queueId, Bitmap captchaImage) {
        if (queueId == requestId) {
            dismissProgress();
            captchaBitmap = captchaImage;
            showDialog(DIALOG_ENTER_CAPTCHA);
        }
    }

    @Override
    public final void onAddressBook(int folderId, Vector fileAttachments) {

    }

    /**
     * Gives the To and Cc fields one adapter of suggestions. A named contact becomes "Name <addr>,
     * " with its trailing comma and space, so choosing it leaves room for the next address; an
     * unnamed one is the bare address.
     */
    @Override
    public final void onAddressBookChanged(Vector addressBook) {
        // A null or empty book, or a view not yet created, leaves the adapters unchanged, but the
        // one-time sync below still runs.
        if ((addressBook != null) && (toField != null)) {
            if (addressBook.size() > 0) {
                int count = addressBook.size();

                Vector noaddr = new Vector();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < count; i++) {
                    sb.setLength(0);
                    ContactEntry nextEntry = (ContactEntry) addressBook.elementAt(i);
                    String nextName = nextEntry.name;
                    String nextAddr = nextEntry.address;
                    if ((nextName != null) && (nextName.length() > 0)) {
                        sb.append(nextName).append(' ').append('<').append(nextAddr).append('>').append(',').append(' ');
                    } else {
                        sb.append(nextAddr);
                    }
                    noaddr.addElement(sb.toString());
                }
                String[] wordlist = new String[noaddr.size()];
                Iterator e = noaddr.iterator();
                int c = 0;
                while (e.hasNext()) {
                    wordlist[c] = (String) e.next();
                    c++;
                }
                AddressAdapter adapter = new AddressAdapter(getActivity(), noaddr);
                toField.setAdapter(adapter);
                if (ccField != null) {
                    ccField.setAdapter(adapter);
                }
            }
        }
        // The sync request sits outside the size checks, so it happens after the first callback
        // even when that callback carried no contacts.
        if (needsInit) {
            needsInit = false;
            boxManager.syncAddressBookIfDue();
        }
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onFailure(String message) {

    }

    @Override
    public final void onCancel(int taskId) {

    }

    @Override
    public final void onSuccess(int taskId) {

    }

    @Override
    public final void onJson(int queueId, JSONObject results) {

    }

    private View.OnClickListener addressbookClickListener = new AddressbookClickListener(this);

    private View.OnFocusChangeListener focusListener = new ToFocusListener(this);

    private View.OnTouchListener touchListener = new ToTouchListener(this);

    /**
     * Shared by every progress dialog this fragment shows, so cancelling loading, uploading or
     * sending ends in the same handler.
     */
    protected DialogInterface.OnCancelListener cancelListener = new SendCancelListener(this);

    private View.OnClickListener attachmentClickListener = new AttachmentClickListener(this);

    /**
     * Rebuilds every attachment view from the map, so removing or adding an entry needs only a
     * call here. Each view gets the same click listener.
     */
    final void refreshAttachments() {
        attachmentsContainer.removeAllViews();
        if (attachments != null && attachments.size() > 0) {
            Iterator i = attachments.values().iterator();
            File nextAttachment;
            AttachmentView nextAttachmentView;
            while (i.hasNext()) {
                nextAttachment = (File) i.next();
                nextAttachmentView = new AttachmentView(AgentRuntime.appContext, attachmentList, nextAttachment);
                nextAttachmentView.setOnClickListener(attachmentClickListener);
                attachmentsContainer.addView(nextAttachmentView);
            }
        }
    }

    @Override
    public final void onError(int attachmentRef) {

    }

    @Override
    public final void onFile(File nextFile) {

    }

    @Override
    public final void onProgress(int attachmentRef, int count) {

    }

    /**
     * Request code 1 fills To and code 4 fills Cc from the address picker; ATTACHMENT_REQUEST adds
     * picked files. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1) ||
                (requestCode == 4)) {
            if (resultCode == Activity.RESULT_OK) {
                String addr = data.getStringExtra("addresses");
                if ((addr != null) && (addr.length() > 0)) {
                    String originalValue;
                    if (requestCode == 1) {
                        originalValue = toField.getText().toString();
                    } else {
                        originalValue = ccField.getText().toString();
                    }
                    // Picked addresses are appended to what is already typed. "a@x" plus "b@y"
                    // gives "a@x, b@y". When the trimmed text already ends in a comma or
                    // semicolon, as in "a@x;", the addresses are joined directly, giving
                    // "a@x;b@y".
                    if (originalValue != null && originalValue.trim().length() > 0) {
                        String trimmed = originalValue.trim();
                        char lastchar = trimmed.charAt(trimmed.length() - 1);
                        if ((lastchar == ',') || (lastchar == ';')) {
                            addr = new StringBuffer(originalValue).append(addr).toString();
                        } else {
                            addr = new StringBuffer(originalValue).append(',').append(' ').append(addr).toString();
                        }
                    }
                    if (requestCode == 1) {
                        toField.setText(addr);
                        // Puts the cursor after the appended text so typing continues at the end.
                        toField.setSelection(addr.length());
                    } else {
                        ccField.setText(addr);
                        ccField.setSelection(addr.length());
                    }
                }
            }
        } else if (requestCode == ATTACHMENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                String[] uris = data.getStringArrayExtra("agent.mail.instantmessanger.filebrowser.paths");
                if ((uris != null) && (uris.length > 0)) {
                    if (attachments == null) {
                        attachments = new LinkedHashMap();
                    }
                    int urilen = uris.length;
                    String nextUri;
                    File nextFile;
                    for (int i = 0; i < urilen; i++) {
                        nextUri = uris[i];
                        // The lookup uses the path as returned and the key is the absolute path,
                        // so a path given in the same absolute form as an earlier pick is skipped.
                        if (!attachments.containsKey(nextUri)) {
                            nextFile = new File(nextUri);
                            attachments.put(nextFile.getAbsolutePath(), nextFile);
                        }
                    }
                    refreshAttachments();
                }
            }
        }
    }

    /**
     * Request code for the file browser, kept apart from the address picker codes 1 and 4.
     */
    final static int ATTACHMENT_REQUEST = 3;

    @Override
    public final void onAttachClicked() {
        Intent addressbookIntent = new Intent(getActivity(), FileBrowserActivity.class);
        startActivityForResult(addressbookIntent, ATTACHMENT_REQUEST);
    }

    @Override
    public final void onProgress(File uploadFile, int progress, int total) {
        // Takes effect only while the upload dialog exists. Each call shows the current file name
        // and converts bytes to a percentage; total must be above zero. For example, 30 of 200
        // gives 15, which differs from 0 by more than 5 and is shown, while 40 of 200 gives 20 and
        // is skipped.
        if (progressDialog2 != null) {
            progressDialog2.setMessage(uploadFile.getName());
            int prog = (progress * 100) / total;
            if (((prog - lastProgress) > 5)) {
                progressDialog2.setProgress(prog);
                lastProgress = prog;
            } else if ((prog < lastProgress) || (prog == 100)) {
                lastProgress = 0;
            }
        }
    }

    /**
     * Swaps the upload bar for an indeterminate sending dialog once every file is up. doSend uses
     * the same sessionId the upload used.
     */
    @Override
    public final void onAllUploaded() {
        dismissProgress();
        doSend(null);
        progressDialog2 = ProgressDialog.show(getActivity(), null,
                getResources().getText(R.string.mailbox_sending_message), true,
                true);
        progressDialog2.setOnCancelListener(cancelListener);
    }

    /**
     * Reports the error and does not send, so the draft and its attachments stay for another try.
     */
    @Override
    public final void onUploadFailed() {
        dismissProgress();
        dialogMessage = getString(R.string.file_sending_error);
        showDialog(DIALOG_STATUS);
    }

    @Override
    public final void onProfilesChanged() {
    }

    @Override
    public final void onListRange(int mailboxId, Vector results, int totalMessages, int startFrom) {

    }

    @Override
    public final void onDiscardClicked() {
        confirmDiscard();
    }

    /**
     * A screen with no recipients, subject, body or attachments closes through isHostReady without
     * asking; anything typed or attached asks first.
     */
    private void confirmDiscard() {
        if (toField.getText().length() == 0 && subjectField.getText().length() == 0 && bodyField.length() == 0 &&
                (attachments == null || attachments.size() == 0)) {
            isHostReady();
        } else {
            showDialog(DIALOG_CONFIRM_CANCEL);
        }
    }

    @Override
    public final boolean consumeKey(int keyCode, boolean alt) {
        // Back without alt goes through the same discard check and is always consumed here. Other
        // keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && !alt) {
            confirmDiscard();
            return true;
        } else {
            return super.consumeKey(keyCode, alt);
        }
    }

}
