/*
 * Composes and sends a mail message, either new, as a forward or as a reply, through the mailbox
 * manager that the base class connects to. onCreate wires the views and reads the mode and related
 * ids from the intent. onManagerConnected then registers this activity as a callback and, for a
 * forward or reply, asks for the original message, which onMessage uses to prefill the fields.
 * Sending either calls startSendMessageTask directly or first uploads the attached files through
 * UploadController, whose callbacks drive a progress bar and start the send once every file is up.
 * Results come back through onSecurityImage and onImage, matched against pendingRequestId, and are
 * shown in numbered dialogs built by onCreateDialog.
 */
package agent.mail.mailbox;

import agent.mail.R;
import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.instantmessanger.filebrowser.FileBrowserActivity;
import agent.mail.instantmessanger.filebrowser.FileUtils;
import agent.mail.mailbox.addressbook.AddressAdapter;
import agent.mail.mailbox.addressbook.ContactEntry;
import agent.mail.mailbox.attach.upload.AttachmentView;
import agent.mail.mailbox.attach.upload.UploadBatchListener;
import agent.mail.mailbox.attach.upload.UploadController;
import agent.mail.mailbox.request.Credentials;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONObject;

public class CreateNewMailActivity extends MaiboxManagerConnectedActivity
        implements BottomToolbarHandler, MailboxListener, UploadBatchListener {

    AutoCompleteTextView toField;
    EditText subjectField;
    EditText bodyField;
    private ImageView addressBookButton;
    /**
     * Account data taken from the mailbox manager on connect; only its login is used here, for the
     * header.
     */
    private Credentials folder;
    private MailboxCreateNewBottomToolbar bottomToolbar;
    private MailboxMaillistTopHeaderView headerView;
    /**
     * Id of the request whose answer this activity is waiting for. onSecurityImage and onImage
     * ignore callbacks carrying any other id, and onSecurityImage may replace it with a list task
     * id.
     */
    int pendingRequestId;
    /**
     * Key generated per send by newMessageKey. The same key is given to the upload controller and
     * later to startSendMessageTask.
     */
    String messageId;
    /**
     * The single progress dialog currently shown, if any. dismissProgress clears it, and every
     * flow replaces it before showing a new one.
     */
    ProgressDialog progressDialog;
    private MailboxItemStyles paints;
    /**
     * Compose mode from the intent extra "mode", defaulting to 1 when absent.
     */
    private int mode;
    private String forwardMessageId;
    /**
     * Set once the back key has hidden the soft keyboard, so that later back key releases fall
     * through to the default handling.
     */
    boolean keyboardHidden;
    AttachmentView attachmentView;
    String draftId;
    String forwardId;
    String replyId;
    /**
     * Files chosen for attachment, keyed by absolute path. The insertion order fixes both the
     * order of the attachment views and the order of the upload.
     */
    LinkedHashMap attachedFiles;
    /**
     * Maps a lowercase file extension to the MIME type used when opening an attachment; it is
     * filled in onCreate.
     */
    HashMap mimeTypes;
    private LinearLayout attachmentsParent;
    /**
     * One Date object reused to format the date of the original message when quoting it.
     */
    private Date sentDate = new Date();
    private SimpleDateFormat dateFormat =
            new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private View.OnClickListener onClickListener = new AddressbookClickListener(this);
    private View.OnFocusChangeListener onFocusListener = new FocusListener(this);
    private View.OnTouchListener onTouchListener = new TouchListener(this);
    protected DialogInterface.OnCancelListener onCancelListener = new CancelListener(this);
    private View.OnClickListener attachmentClickListener = new AttachmentClickListener(this);
    /**
     * Last percentage pushed to the upload progress bar, used to throttle updates in onProgress.
     */
    int progressBase;
    /**
     * Text shown by dialogs 1 and 4. It is set just before those dialogs are shown.
     */
    private String dialogMessage;
    /**
     * Captcha image received in onImage and placed into dialog 2 when that dialog is built.
     */
    private Bitmap captchaBitmap;

    /**
     * Opens an attached file in an external viewer chosen by its extension.
     */
    void openAttachment(File file) {
        // A missing file only shows a toast; no intent is sent.
        if (!file.exists()) {
            Toast.makeText(this, R.string.file_dose_not_exists, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileUtils.toUri(file);
            String extension = FileUtils.getExtension(file.getName()).toLowerCase();
            // An extension that has no entry in mimeTypes yields a null type, so the intent then
            // carries only the URI.
            intent.setDataAndType(uri, (String) mimeTypes.get(extension));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no installed app handles the view intent, the activity stays open and shows
                // a toast instead of crashing.
                Toast.makeText(this, R.string.application_unavailable_to_open_this_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.mailbox_create_new);
        toField = (AutoCompleteTextView) findViewById(R.id.mailbox_create_new_to);
        subjectField = (EditText) findViewById(R.id.mailbox_create_new_theme);
        bodyField = (EditText) findViewById(R.id.mailbox_create_new_body);
        addressBookButton = (ImageView) findViewById(R.id.mailbox_create_new_addressbook_view);

        toField.setOnFocusChangeListener(onFocusListener);
        subjectField.setOnFocusChangeListener(onFocusListener);
        bodyField.setOnFocusChangeListener(onFocusListener);
        toField.setOnTouchListener(onTouchListener);
        subjectField.setOnTouchListener(onTouchListener);
        bodyField.setOnTouchListener(onTouchListener);

        headerView = (MailboxMaillistTopHeaderView) findViewById(R.id.mailbox_header_veiw);
        bottomToolbar = (MailboxCreateNewBottomToolbar) findViewById(R.id.mailbox_bottom_toolbar_view);

        bottomToolbar.setHandler(this);
        addressBookButton.setOnClickListener(this.onClickListener);

        paints = new MailboxItemStyles(0);

        // Mode 1, or an absent extra, means a blank message. The draft, forward and reply ids are
        // stored as is and passed through to every send call, whether or not they are null.
        mode = getIntent().getIntExtra("mode", 1);
        draftId = getIntent().getStringExtra("draft_id");
        forwardId = getIntent().getStringExtra("fwd_id");
        replyId = getIntent().getStringExtra("reply_id");

        attachmentsParent = (LinearLayout) findViewById(R.id.mailbox_createnew_attachments_parent_view);

        // Both ".xml" puts store the same value, so the second one leaves the map unchanged.
        mimeTypes = new HashMap();
        mimeTypes.put(".png", "image/png");
        mimeTypes.put(".gif", "image/gif");
        mimeTypes.put(".jpg", "image/jpg");
        mimeTypes.put(".jpeg", "image/jpeg");
        mimeTypes.put(".bmp", "image/bmp");

        mimeTypes.put(".mp3", "audio/mp3");
        mimeTypes.put(".wav", "audio/wav");
        mimeTypes.put(".ogg", "audio/x-ogg");
        mimeTypes.put(".mid", "audio/mid");
        mimeTypes.put(".midi", "audio/midi");
        
        mimeTypes.put(".amr", "audio/AMR");
        mimeTypes.put(".aac", "audio/x-aac");
        mimeTypes.put(".mpeg", "video/mpeg");
        mimeTypes.put(".3gp", "audio/video/3gpp");
        
        mimeTypes.put(".jar", "application/java-archive");
        mimeTypes.put(".zip", "application/zip");
        mimeTypes.put(".rar", "application/x-rar-compressed");
        mimeTypes.put(".gz", "application/gzip");

        mimeTypes.put(".htm", "text/html");
        mimeTypes.put(".html", "text/html");
        mimeTypes.put(".php", "text/php");
        mimeTypes.put(".txt", "text/plain");
        mimeTypes.put(".csv", "text/plain");
        mimeTypes.put(".xml", "text/plain");
        mimeTypes.put(".docx", "text/plain");
        mimeTypes.put(".doc", "text/plain");
        mimeTypes.put(".xml", "text/plain");

        mimeTypes.put(".apk", "application/vnd.android.package-archive");

        // super.onCreate is called only after every view, listener, mode and mimeTypes entry is in
        // place. onManagerConnected reads headerView and mode, so these must exist before any
        // connection callback can arrive.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The callback is removed only when a connection exists, mirroring the addCallback in
        // onManagerConnected.
        if (connected && (mailboxManager != null)) {
            mailboxManager.removeCallback(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected final void onManagerConnected() {
        if (connected && (mailboxManager != null)) {
            // Callback registration and the address book refresh happen only while connected;
            // without a manager this method just calls super.
            folder = mailboxManager.getAccount();

            mailboxManager.addCallback(this);

            headerView.set(folder.getLogin(), 0);

            mailboxManager.refreshAddressBook();

            // 2 = forward, 3 = reply
            if (mode == 2 || mode == 3) {
                forwardMessageId = getIntent().getStringExtra("forward_mail_message_id");
                mailboxManager.startReadMessageTask(forwardMessageId);

                Activity parent = getParent();
                if (parent != null) {
                    progressDialog = ProgressDialog.show(parent, null, getResources().getText(R.string.loading), true, true);
                    progressDialog.setOnCancelListener(onCancelListener);
                } else {
                    progressDialog = ProgressDialog.show(this, null, getResources().getText(R.string.loading), true, true);
                    progressDialog.setOnCancelListener(onCancelListener);
                }
            }
        }

        super.onManagerConnected();
    }

    @Override
    protected final void onManagerDisconnected() {
    }

    @Override
    public final void onList(Credentials folder, int requestId, Vector mailboxes) {
    }

    @Override
    public final void onMessage(int requestKey, MailMessage2 mail) {

        // Builds the prefilled subject, recipient and body from the original message requested in
        // onManagerConnected.
        String subject = mail.getSubject();
        String body = mail.getBodyConverted();


        if (mode == 2) {

            if (subject != null) {
                // A subject "Hi" becomes "Fwd: Hi". A null subject becomes "Fwd:" with no trailing
                // space.
                subject = new StringBuffer("Fwd: ").append(subject).toString();
            } else {
                subject = new StringBuffer("Fwd:").toString();
            }

        } else if (mode == 3) {
            if (subject != null) {
                subject = new StringBuffer("Re: ").append(subject).toString();
            } else {
                subject = new StringBuffer("Re:").toString();
            }

            // Only a reply prefills the recipient. The sender is followed by ", " and the cursor
            // moves to the end, so further addresses can be typed or appended in onActivityResult.
            String fromAddress = mail.getFromFull();
            if (fromAddress != null) {
                toField.setText(new StringBuffer(fromAddress).append(", "));
                toField.setSelection(toField.getText().toString().length());
            }
        }

        // The message date arrives as a decimal string of seconds and is scaled to milliseconds,
        // so "1000" becomes 1000000 ms. A non-numeric date throws NumberFormatException here,
        // before any field is filled.
        long dateLong = Long.parseLong(mail.getDate()) * 1000L;
        sentDate.setTime(dateLong);
        String date = dateFormat.format(sentDate);



        String emailSeparatorLine;
        // The quote block starts with two blank lines, then "<date> <from label> <sender>". The
        // converted body follows after two more line breaks only when the body is not null.
        if (body != null) {
            emailSeparatorLine = new StringBuffer("\n\n")
                    .append(date).append(" ").append(getString(R.string.mailbox_fwd_mail_message_utils_mail_from)).append(" ")
                    .append(mail.getFromFull()).append("\n\n").append(mail.getBodyConverted()).toString();

        } else {
            emailSeparatorLine = new StringBuffer("\n\n").append(date).append(" ").append(getString(R.string.mailbox_fwd_mail_message_utils_mail_from)).append(" ").append(mail.getFromFull()).toString();
        }

        subjectField.setText(subject);
        bodyField.setText(emailSeparatorLine);

        // The spinner from onManagerConnected is dismissed only after the fields are filled.
        dismissProgress();

    }

    @Override
    public final void onListRange(int requestId, Vector items, int onPage, int total) {
    }

    @Override
    public final void onListPage(int requestId, Vector items, int onPage) {
    }

    @Override
    public final void onSendClicked() {
        if (connected && (mailboxManager != null)) {
            // A fresh key is made for every send press, so a retry after a failure uses a new key.
            messageId = newMessageKey();

            if (attachedFiles != null && attachedFiles.size() > 0) {

                // Files are copied into a Vector in map order, which is the order they were
                // picked.
                Vector vectAttachedFiles = new Vector();
                Iterator iterator = attachedFiles.values().iterator();
                while (iterator.hasNext()) {
                    vectAttachedFiles.add((File) iterator.next());
                }
                new UploadController(messageId, vectAttachedFiles, this, mailboxManager.getCookie(), mailboxManager).start();

                // The horizontal dialog shows 0 to 100 percent. progressBase is reset so the first
                // progress report above 5 percent is drawn.
                ProgressDialog progressDialog = new ProgressDialog(getParent() != null ? getParent() : this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getResources().getText(R.string.loading_progress));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(onCancelListener);
                progressDialog.setMax(100);

                progressBase = 0;
                this.progressDialog = progressDialog;
                this.progressDialog.show();

            } else {
                // Without attachments the message is sent at once. The returned request id is kept
                // so that only its answer is handled in onSecurityImage or onImage.
                pendingRequestId = mailboxManager.startSendMessageTask(messageId, toField.getText().toString(),
                        subjectField.getText().toString(),
                        bodyField.getText().toString(),
                        null,
                        draftId, forwardId, replyId, null);
                Activity parent = getParent();
                if (parent != null) {
                    progressDialog = ProgressDialog.show(parent, null, getResources().getText(R.string.mailbox_sending_message), true, true);
                    progressDialog.setOnCancelListener(onCancelListener);
                } else {
                    progressDialog = ProgressDialog.show(this, null, getResources().getText(R.string.mailbox_sending_message), true, true);
                    progressDialog.setOnCancelListener(onCancelListener);
                }

            }
        }
    }

    /**
     * Returns the last eight hex digits of the current time.
     */
    final static String newMessageKey() {
        // Keeps only the low eight hex digits of the clock. An 11-digit value such as
        // "18c3a2b4f10" becomes "3a2b4f10"; a value of eight digits or fewer is returned whole.
        // Two sends within the same millisecond get the same key.
        String string = Long.toHexString(System.currentTimeMillis());
        int pos = string.length();
        if (pos > 8) {
            pos = pos - 8;
            string = string.substring(pos);
        }
        return string;
    }

    private void dismissProgress() {
        // Safe to call repeatedly, because the field is nulled after the dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onCancel(int count) {
    }

    @Override
    public final void onError(int index) {
    }

    @Override
    public final void onFailure(String name) {
    }

    @Override
    public final void onJson(int requestId, JSONObject response) {
    }

    @Override
    public final void onSecurityImage(int requestId, String errorMessage, String message) {

        // Handles the send answer in three ways. A message "1" starts a list task and waits on its
        // id. A non-empty error shows error dialog 1. Anything else counts as success.
        if (requestId == pendingRequestId) {
            if ((message != null) && (message.length() > 0) && message.equals("1")) {
                if (connected && (mailboxManager != null)) {
                    pendingRequestId = mailboxManager.startListTask();
                }                
            } else if ((errorMessage != null) && (errorMessage.length() > 0)) {
                dismissProgress();
                dialogMessage = errorMessage;
                // removeDialog forces onCreateDialog to run again, so the dialog picks up the new
                // dialogMessage instead of a cached instance.
                removeDialog(1);
                showDialog(1);                
            } else {
                dismissProgress();

                // On success the original message, if the manager still holds it, is flagged as
                // forwarded or answered. Both flags can be set when both ids are present.
                if (forwardId != null) {
                    MailMessage originalMessage = mailboxManager.findProfile(forwardId);
                    if (originalMessage != null) {
                        originalMessage.markForwarded();
                    }
                }
                if (replyId != null) {
                    MailMessage originalMessage = mailboxManager.findProfile(replyId);
                    if (originalMessage != null) {
                        originalMessage.markAnswered();
                    }
                }

                StringBuffer content = new StringBuffer();
                content.append(getString(R.string.mailbox_sending_success_part_1));
                content.append(" ");
                String subject = subjectField.getText().toString();
                content.append("\"");
                // The subject in the success text is cut to 50 characters: a 60-character subject
                // shows its first 50 followed by "...".
                if( subject.length() > 50 ) {
                    content.append( subject.substring(0, 50) );
                    content.append("...");
                } else {
                    content.append( subject );
                }
                content.append("\"");
                content.append(" ");
                content.append(getString(R.string.mailbox_sending_success_part_2));

                dialogMessage = content.toString();
                removeDialog(4);
                showDialog(4);

            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater factory;
        factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        Dialog dialog = null;
        switch (id) {
            case 1:
                // Every dialog is built on ContactsListFragmentActivity.instance rather than on
                // this activity. Ids are 1 for error, 2 for captcha, 3 for attachment action, 4
                // for success and 5 for discard confirmation.
                AlertDialog.Builder builder = new AlertDialog.Builder(ContactsListFragmentActivity.instance);
                builder.setMessage(dialogMessage);
                builder.setTitle(R.string.app_name);
                builder.setPositiveButton( R.string.ok,
                new ActivityDismissListener(this));

                dialog = builder.create();
                break;
            case 2:
                // Build captcha dialog
                View captchaRequestDialogView = factory.inflate(R.layout.mailbox_captcha_request_dialog, null);

                builder = new AlertDialog.Builder(ContactsListFragmentActivity.instance);
                builder.setView(captchaRequestDialogView);
                builder.setTitle(R.string.mailbox_captcha_request_dialog_title);

                ImageView imageView = (ImageView) captchaRequestDialogView.findViewById(R.id.mailbox_captcha_request_imageview);
                // The bitmap is read when the dialog is built, which is why onImage calls
                // removeDialog(2) before showDialog(2).
                imageView.setImageBitmap(captchaBitmap);

                builder.setPositiveButton(R.string.ok, 
                        new CaptchaSendListener(this, captchaRequestDialogView) )
                        .setNegativeButton(R.string.cancel, new DismissDialogListener(this));

                dialog = builder.create();
                break;
            case 3:
                builder = new AlertDialog.Builder(ContactsListFragmentActivity.instance);
                builder.setMessage(R.string.mailbox_mailcontent_attach_upload_sected_action);
                builder.setTitle(R.string.app_name);

                // Offers open, delete or cancel for a tapped attachment; the button handlers are
                // separate listener classes.
                builder.setPositiveButton(R.string.open,
                        new DeleteFileListener(this ))
                .setNeutralButton(R.string.delete,
                        new RemoveAttachmentListener(this))
                .setNegativeButton(R.string.cancel, new IgnoreDialogListener(this));

                dialog = builder.create();                  
                break;
            case 4:
                builder = new AlertDialog.Builder(ContactsListFragmentActivity.instance);
                builder.setMessage(dialogMessage);
                builder.setTitle(R.string.app_name);

                // Confirming the success message goes through FinishActivityListener, which
                // receives this activity.
                builder.setPositiveButton(R.string.ok,
                new FinishActivityListener(this));
                dialog = builder.create();                  
                break;
            case 5:
                //confirm cancel
                builder = new AlertDialog.Builder(ContactsListFragmentActivity.instance);
                builder.setMessage(R.string.mailbox_create_new_cancel_confirm);
                builder.setTitle(R.string.app_name);

                builder.setPositiveButton(R.string.yes,
                        new ExitActivityListener(this)
                        )
                    .setNegativeButton(R.string.no, new NoOpDialogListener(this));
                dialog = builder.create();
                break;
        }
        // An unknown id returns null.
        return dialog;
    }

    @Override
    public final void onImage(int requestId, Bitmap bitmap) {
        // The captcha image applies only when it belongs to the pending send. The sending spinner
        // is dismissed before the captcha dialog appears.
        if (requestId == pendingRequestId) {
            dismissProgress();
            captchaBitmap = bitmap;

            removeDialog(2);
            showDialog(2);
        }
    }

    @Override
    public final void onAddressBook(int requestId, Vector list) {
    }

    @Override
    public final void onAddressBookChanged(Vector contactEntries) {
        // Nothing changes for a null or empty list, or before the views exist, so an earlier
        // adapter stays in place.
        if (contactEntries == null || toField == null || contactEntries.size() <= 0) {
            return;
        }

        int count = contactEntries.size();
        Vector <String> suggestions = new Vector<String>();

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < count; i++) {
            buf.setLength(0);
            ContactEntry entry = (ContactEntry) contactEntries.elementAt(i);

            String name = entry.name;
            String email = entry.address;

            if (name != null && name.length() > 0) {
                // A named contact yields "N <a@b>, " with a trailing separator, so picking it
                // leaves room for the next address. An unnamed one yields just the address. The
                // buffer is cleared at the top of each loop pass.
                buf.append(name).append(' ').append('<').append(email).append('>').append(", ");
            } else {
                buf.append(email);
            }

            suggestions.addElement(buf.toString());

        }
        AddressAdapter adapter = new AddressAdapter(this, suggestions);


        toField.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Request 1 returns addresses chosen from the address book.
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    String addresses = data.getStringExtra("addresses");
                    if (addresses != null && addresses.length() > 0) {
                        String existingAddresses = toField.getText().toString();
                        if (existingAddresses != null && existingAddresses.length() > 0) {
                            // The last non-blank character decides the join. With "a@b," or "a@b;"
                            // the new addresses are appended directly; otherwise ", " is inserted.
                            // The untrimmed text is what gets appended to, so any trailing spaces
                            // are kept.
                            String test = existingAddresses.trim();
                            char ch = test.charAt(test.length() - 1);

                            if (ch == ',' || ch == ';') {
                                addresses = new StringBuffer(existingAddresses).append(addresses).toString();
                            } else {
                                addresses = new StringBuffer(existingAddresses).append(", ").append(addresses).toString();
                            }
                        }
                        toField.setText(addresses);
                        toField.setSelection(addresses.length());
                    }
                }

                break;
            }
            // Request 3 returns file paths from the file browser. New files are added to the
            // existing set rather than replacing it.
            case 3: {
                if (resultCode == Activity.RESULT_OK) {
                    String[] result = data.getStringArrayExtra("agent.mail.instantmessanger.filebrowser.paths");
                    if (result != null && result.length > 0) {

                        //add array of files to existing collection
                        if (attachedFiles == null) {
                            attachedFiles = new LinkedHashMap();
                        }
                        int length = result.length;
                        for (int i = 0; i < length; i++) {
                            // The check uses the raw path while the key is the absolute path, so a
                            // relative path can be re-added. Putting the same key again keeps that
                            // entry's original position in the LinkedHashMap.
                            if (!attachedFiles.containsKey(result[i])) {
                                File file = new File(result[i]);
                                attachedFiles.put(file.getAbsolutePath(), file);
                            }
                        }
                        // Views are rebuilt once after the whole batch is added.
                        refreshAttachments();

                    }
                }

                break;

            }
        }
    }

    @Override
    public final void onSuccess(int page) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Only the three text fields are restored; attachments and mode are not saved in the
            // bundle. A missing key leaves the field as onCreate or onMessage left it.
            String strTo = savedInstanceState.getString("to");
            String strSubject = savedInstanceState.getString("subject");
            String strBody = savedInstanceState.getString("body");

            if (strTo != null) {
                toField.setText(strTo);
            }
            if (strSubject != null) {
                subjectField.setText(strSubject);
            }
            if (strBody != null) {
                bodyField.setText(strBody);
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            String strTo = toField.getText().toString();
            String strSubject = subjectField.getText().toString();
            String strBody = bodyField.getText().toString();


            // Keys "to", "subject" and "body" must match those read in onRestoreInstanceState.
            outState.putString("to", strTo);
            outState.putString("subject", strSubject);
            outState.putString("body", strBody);
        }

    }

    final void refreshAttachments() {
        // The whole attachment row is rebuilt from attachedFiles each time. Every view shares one
        // click listener, which receives the tapped view.
        attachmentsParent.removeAllViews();
        if (attachedFiles != null && attachedFiles.size() > 0) {

            Iterator i = attachedFiles.values().iterator();
            while (i.hasNext()) {
                AttachmentView attachmentView = new AttachmentView(this,
                        paints, (File) i.next());
                attachmentView.setOnClickListener(attachmentClickListener);
                attachmentsParent.addView(attachmentView);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key press is consumed here, so the back action happens only in onKeyUp.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the keyboard has not yet been hidden, the first back release only hides the soft
        // keyboard of the focused view and is consumed. Once keyboardHidden is true, back falls
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && !keyboardHidden) {
            InputMethodManager mngr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                mngr.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
            keyboardHidden = true;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onFile(File file) {
    }

    @Override
    public final void onProgress(File file, int sent, int total) {
        if (progressDialog != null) {
            progressDialog.setMessage(file.getName());
            // Integer percentage of the current file. For example, 30 of 200 bytes gives 15, which
            // is drawn because 15 - 0 > 5; a later 20 is skipped because 20 - 15 = 5. A total of 0
            // throws ArithmeticException.
            int progress = sent * 100 / total;
            if (progress - progressBase > 5) {
                progressDialog.setProgress(progress);
                progressBase = progress;
            }
        }

    }

    @Override
    public final void onProgress(int index, int count) {
    }

    @Override
    public final void onAllUploaded() {
        // Once every file is up, the horizontal upload dialog is swapped for the sending spinner.
        // The message is then sent under the same messageId that was used for the upload.
        dismissProgress();

        pendingRequestId = mailboxManager.startSendMessageTask(messageId, toField.getText().toString(),
                subjectField.getText().toString(),
                bodyField.getText().toString(),
                null,
                draftId, forwardId, replyId, null);
        Activity parent = getParent();
        if (parent != null) {
            progressDialog = ProgressDialog.show(parent, null, getResources().getText(R.string.mailbox_sending_message), true, true);
            progressDialog.setOnCancelListener(onCancelListener);
        } else {
            progressDialog = ProgressDialog.show(this, null, getResources().getText(R.string.mailbox_sending_message), true, true);
            progressDialog.setOnCancelListener(onCancelListener);
        }

    }

    @Override
    public final void onUploadFailed() {
        dismissProgress();
        // A failed upload shows error dialog 1 and sends nothing. The attachment list is left as
        // it was, so a new send uploads all files again.
        dialogMessage = getString(R.string.file_sending_error);
        removeDialog(1);
        showDialog(1);
    }

    @Override
    public final void onProfilesChanged() {
    }

    @Override
    public final void onAttachClicked() {
        // An intent for the file browser is created here.
        Intent chooseIntent = new Intent(this, FileBrowserActivity.class);
    }

    @Override
    public final void onDiscardClicked() {
        // Discarding always asks for confirmation through dialog 5; the activity is left only from
        // that dialog's yes button.
        showDialog(5);
    }
}
