package agent.mail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agent.mail.AppHost;
import agent.mail.AppRunner;
import agent.mail.R;
import agent.mail.fragments.compose.FolderListFragment;
import agent.mail.fragments.compose.MailContentFragment;
import agent.mail.fragments.compose.MailboxCreateNewFragment;
import agent.mail.fragments.compose.MailboxListFragment;
import agent.mail.fragments.compose.ProfileListFragment;
import agent.mail.instantmessanger.IMService;
import agent.mail.mailbox.MailMessage;
import agent.mail.mailbox.addressbook.AddressbookActivity;
import agent.mail.mailbox.addressbook.ContactEntry;
import agent.mail.mailbox.listing.MailboxEntry;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import mail.MailServer;

/** The mailbox jobs, through the mail tab, against the mail stand-in on port 2041. */
@RunWith(AppRunner.class)
public class MailJobsTest {

    MailServer server;
    MailServer.Box box;
    MailServer.Message lunch;
    AppHost app;
    IMService im;

    @Before
    public void start() throws Exception {
        server = new MailServer(2041);
        box = server.addBox("alice@mail.ru", "secret");
        server.addBox("bob@mail.ru", "pass");
        lunch = server.deliver("alice@mail.ru", MailServer.INBOX, "bob@mail.ru", "Lunch", "Lunch at noon?");
        app = AppHost.launch();
        im = app.service.get();
    }

    @After
    public void stop() throws Exception {
        try {
            app.close();
        } finally {
            server.close();
        }
    }

    /** The mail tab of an app with one Mail.Ru account: its folder list. */
    FolderListFragment mailTab() throws Exception {
        return mailTab("secret");
    }

    FolderListFragment mailTab(String password) throws Exception {
        account("alice@mail.ru", password);
        app.open();
        ContactsListFragmentActivity activity = app.activity.get();
        activity.pager.setCurrentItem(activity.pagerAdapter.getCount() - 1);
        AppHost.idle();
        return (FolderListFragment) activity.getCurrentFragment();
    }

    /** Makes a Mail.Ru account, and tells the mail service (running since the start) as the accounts screen does. */
    void account(String login, String password) {
        im.createAccount(1, login, password, true);
        accountsChanged(app);
    }

    /** Tells the mail service that the accounts have changed, as the accounts screen does. */
    static void accountsChanged(AppHost app) {
        app.activity.get().startService(new android.content.Intent(app.activity.get(), agent.mail.mailbox.MailBoxManager.class)
                .putExtra("updateConfiguredProfiles", true));
    }

    List<String> folderNames() {
        List<String> names = new ArrayList<String>();
        for (Object item : app.shownItems()) {
            if (item instanceof MailboxEntry) {
                names.add(((MailboxEntry) item).getSubject());
            }
        }
        return names;
    }

    @Test
    public void logsInAndListsTheFolders() throws Exception {
        FolderListFragment folders = mailTab();
        assertTrue(app.runUntil(() -> folderNames().contains("Inbox"), 10000));
    }

    /** Opens the Inbox from the folder list. */
    void openInbox() throws Exception {
        mailTab();
        inboxOpened();
    }

    /** Opens the Inbox once the folder list shows it. */
    void inboxOpened() throws Exception {
        assertTrue(app.runUntil(() -> folderNames().contains("Inbox"), 10000));
        AppHost.clickItem(app.activity.get(), item -> item instanceof MailboxEntry && "Inbox".equals(((MailboxEntry) item).getSubject()), false);
        assertTrue(app.runUntil(() -> message("Lunch") != null, 10000));
    }

    @Test
    public void listsTheFoldersOnceAWrongPasswordIsPutRight() throws Exception {
        mailTab("wrong");
        assertTrue(app.runUntil(() -> AppHost.dialogShown(app.activity.get().getString(R.string.contact_list_invalid_login)), 10000));
        AppHost.clickPositive();
        PushJobsTest.newPassword(app, "secret").finish();
        // the mail page, still on show, lists the folders with the new password
        inboxOpened();
    }

    /** The shown row of the message with the given subject. */
    MailMessage message(String subject) {
        for (Object item : app.shownItems()) {
            if (item instanceof MailMessage && subject.equals(((MailMessage) item).getPreview())) {
                return (MailMessage) item;
            }
        }
        return null;
    }

    /** The ids of the mails and messages already notified: the newest are kept, two of one time as well. */
    @Test
    public void remembersTheNewestNotifiedIds() {
        agent.mail.util.MessageIdCache notified = new agent.mail.util.MessageIdCache();
        for (int i = 0; i < 150; i++) {
            assertFalse(notified.containsOrAdd("a" + i, i));
            assertFalse(notified.containsOrAdd("b" + i, i));
        }
        assertTrue(notified.containsOrAdd("a149", 149));
        assertTrue(notified.containsOrAdd("b149", 149));
        assertFalse(notified.containsOrAdd("a0", 0));
    }

    @Test
    public void listsAndReadsMessages() throws Exception {
        openInbox();
        AppHost.clickItem(app.activity.get(), item -> item == message("Lunch"), false);
        assertTrue(app.runUntil(() -> AppHost.shows(app.activity.get(), "Lunch at noon?"), 10000));
        assertTrue(lunch.read);
    }

    @Test
    public void sendsAMail() throws Exception {
        FolderListFragment folders = mailTab();
        assertTrue(app.runUntil(() -> folderNames().contains("Inbox"), 10000));
        folders.onItemClick(1);
        AppHost.idle();
        MailboxCreateNewFragment compose = (MailboxCreateNewFragment) app.activity.get().getCurrentFragment();
        View form = compose.getView();
        ((EditText) form.findViewById(R.id.mailbox_create_new_to)).setText("bob@mail.ru");
        ((EditText) form.findViewById(R.id.mailbox_create_new_theme)).setText("Dinner");
        ((EditText) form.findViewById(R.id.mailbox_create_new_body)).setText("Dinner at eight?");
        compose.onSendClicked();
        assertTrue(app.runUntil(() -> !server.box("bob@mail.ru").in(MailServer.INBOX).isEmpty(), 10000));
        MailServer.Message sent = server.box("bob@mail.ru").in(MailServer.INBOX).get(0);
        assertEquals("Dinner", sent.subject);
        assertEquals("Dinner at eight?", sent.body);
        assertEquals(1, box.in(MailServer.SENT).size());
    }

    @Test
    public void flagsMarksAndDeletesMessages() throws Exception {
        openInbox();
        AppHost.clickItem(app.activity.get(), item -> item == message("Lunch"), true);
        shadowOf(AppHost.dialog()).clickOnItem(0);
        assertTrue(app.runUntil(() -> lunch.flagged, 10000));
        AppHost.clickItem(app.activity.get(), item -> item == message("Lunch"), true);
        shadowOf(AppHost.dialog()).clickOnItem(1);
        assertTrue(app.runUntil(() -> lunch.read, 10000));
        AppHost.clickItem(app.activity.get(), item -> item == message("Lunch"), true);
        shadowOf(AppHost.dialog()).clickOnItem(3);
        assertTrue(app.runUntil(() -> lunch.folder == MailServer.TRASH, 10000));
    }

    @Test
    public void reportsSpam() throws Exception {
        openInbox();
        AppHost.clickItem(app.activity.get(), item -> item == message("Lunch"), true);
        shadowOf(AppHost.dialog()).clickOnItem(6);
        assertTrue(app.runUntil(() -> lunch.folder == MailServer.SPAM, 10000));
    }

    @Test
    public void searchesTheMail() throws Exception {
        server.deliver("alice@mail.ru", MailServer.INBOX, "carol@mail.ru", "Holidays", "Where to go?");
        openInbox();
        ((MailboxListFragment) app.activity.get().getCurrentFragment()).onItemClick(3);
        ((EditText) AppHost.dialog().findViewById(R.id.blogostatus_my_message_edit)).setText("noon");
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> message("Lunch") != null && message("Holidays") == null, 10000));
    }

    @Test
    public void opensAFolderWithItsPassword() throws Exception {
        box.folders.put(7L, new String[] {"Secret", "sesame"});
        server.deliver("alice@mail.ru", 7L, "dave@mail.ru", "Plans", "The plans");
        mailTab();
        assertTrue(app.runUntil(() -> folderNames().contains("Secret"), 10000));
        AppHost.clickItem(app.activity.get(), item -> item instanceof MailboxEntry && "Secret".equals(((MailboxEntry) item).getSubject()), false);
        ((EditText) AppHost.dialog().findViewById(R.id.blogostatus_my_message_edit)).setText("sesame");
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> message("Plans") != null, 10000));
    }

    /**
     * Opens the mail "Lunch" and answers it, picking the choice (if any) when the app asks whom to answer:
     * the reply's form, addressed to Bob.
     */
    MailboxCreateNewFragment replyToLunch(String choice) throws Exception {
        openInbox();
        AppHost.clickItem(app.activity.get(), item -> item == message("Lunch"), false);
        assertTrue(app.runUntil(() -> AppHost.shows(app.activity.get(), "Lunch at noon?"), 10000));
        ((MailContentFragment) app.activity.get().getCurrentFragment()).onItemClick(10);
        if (choice != null) {
            AppHost.choose(choice);
        }
        AppHost.idle();
        MailboxCreateNewFragment compose = (MailboxCreateNewFragment) app.activity.get().getCurrentFragment();
        EditText to = (EditText) compose.getView().findViewById(R.id.mailbox_create_new_to);
        assertTrue(app.runUntil(() -> to.getText().toString().contains("bob@mail.ru"), 10000));
        return compose;
    }

    @Test
    public void repliesToAMail() throws Exception {
        replyToLunch(null).onSendClicked();
        assertTrue(app.runUntil(() -> !server.box("bob@mail.ru").in(MailServer.INBOX).isEmpty(), 10000));
        assertTrue(server.box("bob@mail.ru").in(MailServer.INBOX).get(0).subject.contains("Lunch"));
        assertTrue(lunch.replied);
    }

    @Test
    public void repliesToAllOfAMail() throws Exception {
        lunch.cc = "carol@mail.ru";
        server.addBox("carol@mail.ru", "pw");
        replyToLunch(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.mailbox_reply_all_to_all)).onSendClicked();
        assertTrue(app.runUntil(() -> !server.box("carol@mail.ru").in(MailServer.INBOX).isEmpty(), 10000));
        // the reply is linked to the mail it answers
        assertTrue(lunch.replied);
    }

    /** A new mail, from the folder list. */
    MailboxCreateNewFragment compose() throws Exception {
        FolderListFragment folders = mailTab();
        assertTrue(app.runUntil(() -> folderNames().contains("Inbox"), 10000));
        folders.onItemClick(1);
        AppHost.idle();
        return (MailboxCreateNewFragment) app.activity.get().getCurrentFragment();
    }

    static void fill(MailboxCreateNewFragment compose, int field, String text) {
        ((EditText) compose.getView().findViewById(field)).setText(text);
    }

    @Test
    public void picksAddresseesFromTheAddressBook() throws Exception {
        box.addressBook.add(new String[] {"bobby", "bob@mail.ru", "Bob"});
        MailboxCreateNewFragment compose = compose();
        compose.getView().findViewById(R.id.mailbox_create_new_addressbook_view).performClick();
        AddressbookActivity book = app.follow(AddressbookActivity.class);
        assertTrue(app.runUntil(() -> !AppHost.shownItems(book).isEmpty(), 10000));
        AppHost.clickItem(book, item -> item instanceof ContactEntry && "bob@mail.ru".equals(((ContactEntry) item).address), false);
        book.onSelectClicked();
        AppHost.returnResult(book, app.activity.get());
        assertTrue(((EditText) compose.getView().findViewById(R.id.mailbox_create_new_to)).getText().toString().contains("bob@mail.ru"));
    }

    @Test
    public void closesTheAddressBooksSearchWithBack() throws Exception {
        compose().getView().findViewById(R.id.mailbox_create_new_addressbook_view).performClick();
        AddressbookActivity book = app.follow(AddressbookActivity.class);
        book.onSearchClicked();
        book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        book.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // back closes the search, and the book stays on show
        assertEquals(View.GONE, book.findViewById(R.id.addressbook_search_toolbar).getVisibility());
        assertTrue(!book.isFinishing());
    }

    /** A new mail "Notes" to the addressee, with the file notes.txt attached. */
    MailboxCreateNewFragment composeNotes(String to) throws Exception {
        java.io.File file = new java.io.File(app.activity.get().getFilesDir(), "notes.txt");
        java.nio.file.Files.write(file.toPath(), "Buy milk".getBytes("UTF-8"));
        MailboxCreateNewFragment compose = compose();
        fill(compose, R.id.mailbox_create_new_to, to);
        fill(compose, R.id.mailbox_create_new_theme, "Notes");
        compose.onAttachClicked();
        app.pickFiles(app.activity.get(), file);
        return compose;
    }

    @Test
    public void sendsAndDownloadsAnAttachment() throws Exception {
        MailboxCreateNewFragment compose = composeNotes("alice@mail.ru");
        compose.onSendClicked();
        assertTrue(app.runUntil(() -> box.in(MailServer.INBOX).size() == 2, 10000));
        MailServer.Message notes = box.in(MailServer.INBOX).get(0);
        assertEquals("notes.txt", notes.attachments.get(0)[0]);
        assertEquals("Buy milk", notes.attachments.get(0)[1]);
        // the addressee (here the sender too) reads the mail and downloads the file
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        openInbox();
        AppHost.clickItem(app.activity.get(), item -> item == message("Notes"), false);
        assertTrue(app.runUntil(() -> find(app.activity.get().getWindow().getDecorView(),
                agent.mail.mailbox.attachment.AttachmentView.class) != null, 10000));
        find(app.activity.get().getWindow().getDecorView(), agent.mail.mailbox.attachment.AttachmentView.class).performClick();
        AppHost.clickPositive();
        java.io.File[] saved = new java.io.File[1];
        assertTrue(app.runUntil(() -> (saved[0] = savedFile(android.os.Environment.getExternalStorageDirectory(), "notes.txt")) != null, 10000));
        assertEquals("Buy milk", new String(java.nio.file.Files.readAllBytes(saved[0].toPath()), "UTF-8"));
    }

    @Test
    public void tellsOfAnAttachmentThatCannotBeSent() throws Exception {
        MailboxCreateNewFragment compose = composeNotes("bob@mail.ru");
        // the file is gone by the time the mail is sent
        new java.io.File(app.activity.get().getFilesDir(), "notes.txt").delete();
        compose.onSendClicked();
        String error = compose.getString(R.string.file_sending_error);
        assertTrue(app.runUntil(() -> AppHost.dialogShown(error), 10000));
        assertTrue(server.box("bob@mail.ru").in(MailServer.INBOX).isEmpty());
    }

    static View find(View view, Class<?> type) {
        return find(view, type::isInstance);
    }

    /** The first shown view that passes the test. */
    static View find(View view, java.util.function.Predicate<View> which) {
        if (which.test(view) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static java.io.File savedFile(java.io.File dir, String name) {
        java.io.File[] files = dir.listFiles();
        for (java.io.File file : files == null ? new java.io.File[0] : files) {
            java.io.File found = file.isDirectory() ? savedFile(file, name) : name.equals(file.getName()) && file.length() > 0 ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void asksForTheCaptchaWord() throws Exception {
        box.captcha = true;
        MailboxCreateNewFragment compose = compose();
        fill(compose, R.id.mailbox_create_new_to, "bob@mail.ru");
        fill(compose, R.id.mailbox_create_new_theme, "Hello");
        compose.onSendClicked();
        assertTrue(app.runUntil(() -> AppHost.dialog() != null
                && AppHost.dialog().findViewById(R.id.mailbox_captcha_request_edittext) != null, 10000));
        ((EditText) AppHost.dialog().findViewById(R.id.mailbox_captcha_request_edittext)).setText("pixel");
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> !server.box("bob@mail.ru").in(MailServer.INBOX).isEmpty(), 10000));
    }

    @Test
    public void choosesAmongMailAccounts() throws Exception {
        server.deliver("bob@mail.ru", MailServer.INBOX, "carol@mail.ru", "For Bob", "Hello Bob");
        account("alice@mail.ru", "secret");
        account("bob@mail.ru", "pass");
        app.open();
        ContactsListFragmentActivity activity = app.activity.get();
        activity.pager.setCurrentItem(activity.pagerAdapter.getCount() - 1);
        AppHost.idle();
        assertTrue(app.runUntil(() -> activity.getCurrentFragment() instanceof ProfileListFragment
                && !app.shownItems().isEmpty(), 10000));
        AppHost.clickItem(activity, item -> item instanceof agent.mail.mailbox.request.Credentials
                && "bob@mail.ru".equals(((agent.mail.mailbox.request.Credentials) item).getLogin()), false);
        assertTrue(app.runUntil(() -> folderNames().contains("Inbox"), 10000));
        AppHost.clickItem(activity, item -> item instanceof MailboxEntry && "Inbox".equals(((MailboxEntry) item).getSubject()), false);
        assertTrue(app.runUntil(() -> message("For Bob") != null, 10000));
    }

    /** Presses and releases the Back key. */
    void back() {
        ContactsListFragmentActivity activity = app.activity.get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
    }

    /** The shown button of a bottom bar that gives the command (BottomBar's CMD_*). */
    View button(int command) {
        return find(app.activity.get().getWindow().getDecorView(), view -> Integer.valueOf(command).equals(view.getTag()));
    }

    void press(int command) {
        button(command).performClick();
        AppHost.idle();
    }

    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    void openMessage(String subject) throws Exception {
        AppHost.clickItem(app.activity.get(), item -> item == message(subject), false);
        assertTrue(app.runUntil(() -> app.activity.get().getCurrentFragment() instanceof MailContentFragment
                && button(11) != null, 10000));
    }

    void moveTo(String folder) throws Exception {
        assertTrue(app.runUntil(() -> folderNames().contains(folder), 10000));
        AppHost.clickItem(app.activity.get(), item -> item instanceof MailboxEntry && folder.equals(((MailboxEntry) item).getSubject()), false);
    }

    @Test
    public void goesBackFromAMessageToTheListAndTheFolders() throws Exception {
        openInbox();
        openMessage("Lunch");
        assertTrue(app.runUntil(() -> AppHost.shows(app.activity.get(), "Lunch at noon?"), 10000));
        assertTrue(AppHost.shows(app.activity.get(), app.activity.get().getString(R.string.mailbox_to) + " alice@mail.ru"));
        back();
        assertTrue(app.runUntil(() -> message("Lunch") != null, 10000));
        back();
        assertTrue(app.runUntil(() -> folderNames().contains("Inbox") && button(5) != null, 10000));
    }

    @Test
    public void movesAndDeletesTheOpenMessage() throws Exception {
        box.folders.put(9L, new String[] {"Receipts", null});
        MailServer.Message bill = server.deliver("alice@mail.ru", MailServer.INBOX, "shop@mail.ru", "Bill", "Your bill");
        server.deliver("alice@mail.ru", MailServer.INBOX, "carol@mail.ru", "Note", "A note");
        openInbox();
        openMessage("Bill");
        press(11);
        moveTo("Receipts");
        assertTrue(app.runUntil(() -> bill.folder == 9L && message("Note") != null && message("Bill") == null, 10000));
        openMessage("Lunch");
        press(7);
        assertTrue(app.runUntil(() -> lunch.folder == MailServer.TRASH && message("Note") != null && message("Lunch") == null, 10000));
    }

    /** Taps the selection boxes of the shown rows of the messages with the given subjects. */
    void tapBoxes(String... subjects) {
        for (String subject : subjects) {
            View row = find(app.activity.get().getWindow().getDecorView(), view -> view instanceof agent.mail.mailbox.MailboxItemView
                    && ((android.widget.AdapterView<?>) view.getParent()).getItemAtPosition(
                            ((android.widget.AdapterView<?>) view.getParent()).getPositionForView(view)) == message(subject));
            tap(row, 10 * row.getResources().getDisplayMetrics().density, row.getHeight() / 2f);
        }
    }

    @Test
    public void selectsMessagesByTheirBoxes() throws Exception {
        box.folders.put(9L, new String[] {"Receipts", null});
        MailServer.Message bill = server.deliver("alice@mail.ru", MailServer.INBOX, "shop@mail.ru", "Bill", "Your bill");
        openInbox();
        float density = app.activity.get().getResources().getDisplayMetrics().density;
        tapBoxes("Lunch", "Bill");
        press(9);
        View toolbar = find(app.activity.get().getWindow().getDecorView(), agent.mail.mailbox.MailboxMailListActiveModeRightToolbarView.class);
        // the toolbar lies over the list: the rows and the selection bar stay on screen
        for (int command : new int[] {6, 7, 8, 9}) {
            assertTrue(onScreen(button(command)));
        }
        assertTrue(onScreen(find(app.activity.get().getWindow().getDecorView(), agent.mail.mailbox.MailboxItemView.class)));
        tap(toolbar, toolbar.getWidth() - 40 * density, toolbar.getHeight() - 100 * density);
        // marking ends the selection
        assertTrue(app.runUntil(() -> lunch.read && bill.read && button(6) == null, 10000));
        tapBoxes("Lunch", "Bill");
        press(9);
        toolbar = find(app.activity.get().getWindow().getDecorView(), agent.mail.mailbox.MailboxMailListActiveModeRightToolbarView.class);
        tap(toolbar, toolbar.getWidth() - 40 * density, toolbar.getHeight() - 40 * density);
        moveTo("Receipts");
        assertTrue(app.runUntil(() -> lunch.folder == 9L && bill.folder == 9L, 10000));
    }

    /** Whether the view has a size and lies whole inside the window. */
    boolean onScreen(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && view.getHeight() > 0;
    }

    @Test
    public void showsAnOpenMessageAndReportsItAsSpam() throws Exception {
        openInbox();
        openMessage("Lunch");
        assertTrue(app.runUntil(() -> AppHost.shows(app.activity.get(), "Lunch at noon?"), 10000));
        View decor = app.activity.get().getWindow().getDecorView();
        assertTrue(onScreen(decor.findViewById(R.id.mailbox_mailmessage_content_view)));
        assertNull(find(decor, agent.mail.mailbox.MailboxMailContentRightToolbarView.class));
        press(9);
        View toolbar = find(decor, agent.mail.mailbox.MailboxMailContentRightToolbarView.class);
        assertTrue(onScreen(toolbar));
        press(9);
        assertNull(find(decor, agent.mail.mailbox.MailboxMailContentRightToolbarView.class));
        press(9);
        float density = app.activity.get().getResources().getDisplayMetrics().density;
        tap(toolbar, toolbar.getWidth() - 40 * density, toolbar.getHeight() - 40 * density);
        assertTrue(app.runUntil(() -> lunch.folder == MailServer.SPAM
                && app.activity.get().getCurrentFragment() instanceof MailboxListFragment && message("Lunch") == null, 10000));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == null || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** The To field of a new mail that suggests the address book's entries, with the focus. */
    android.widget.AutoCompleteTextView suggestingTo() throws Exception {
        box.addressBook.add(new String[] {"bobby", "bob@mail.ru", "Bob"});
        box.addressBook.add(new String[] {"carol", "carol@mail.ru", "Carol"});
        server.addBox("carol@mail.ru", "pw");
        compose();
        // the app fetches the address book (after its login, or for a new mail) and keeps it for the next new mail
        assertTrue(app.runUntil(() -> savedAddresses() == 2, 10000));
        back();
        ((FolderListFragment) app.activity.get().getCurrentFragment()).onItemClick(1);
        AppHost.idle();
        MailboxCreateNewFragment compose = (MailboxCreateNewFragment) app.activity.get().getCurrentFragment();
        android.widget.AutoCompleteTextView to = (android.widget.AutoCompleteTextView) compose.getView().findViewById(R.id.mailbox_create_new_to);
        assertTrue(app.runUntil(() -> to.getAdapter() != null, 10000));
        // the window manager shows the window and gives it the focus (Robolectric's window session leaves it hidden)
        to.getViewRootImpl().dispatchAppVisibility(true);
        app.activity.windowFocusChanged(true);
        to.requestFocus();
        return to;
    }

    @Test
    public void picksTwoAddresseesFromTheSuggestions() throws Exception {
        android.widget.AutoCompleteTextView to = suggestingTo();
        MailboxCreateNewFragment compose = (MailboxCreateNewFragment) app.activity.get().getCurrentFragment();
        for (String typed : new String[] {"bo", "ca"}) {
            to.append(typed);
            assertTrue(app.runUntil(to::isPopupShowing, 10000));
            to.setListSelection(0);
            to.performCompletion();
            AppHost.idle();
        }
        assertTrue(to.getText().toString(), to.getText().toString().contains("bob@mail.ru") && to.getText().toString().contains("carol@mail.ru"));
        fill(compose, R.id.mailbox_create_new_theme, "Picnic");
        compose.onSendClicked();
        assertTrue(app.runUntil(() -> !server.box("bob@mail.ru").in(MailServer.INBOX).isEmpty()
                && !server.box("carol@mail.ru").in(MailServer.INBOX).isEmpty(), 10000));
    }

    @Test
    public void picksASuggestionAfterALeadingComma() throws Exception {
        android.widget.AutoCompleteTextView to = suggestingTo();
        to.append(", bo");
        assertTrue(app.runUntil(to::isPopupShowing, 10000));
        to.setListSelection(0);
        to.performCompletion();
        AppHost.idle();
        assertTrue(to.getText().toString(), to.getText().toString().contains("bob@mail.ru"));
    }

    /** The entries of the address book that the app keeps for the account. */
    int savedAddresses() {
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(
                agent.mail.mailbox.addressbook.AddressbookFiles.getAddressbookFile(app.mail.get())))) {
            return agent.mail.mailbox.addressbook.AddressbookFiles.readContacts(in).size();
        } catch (Exception notYet) {
            return 0;
        }
    }
}
