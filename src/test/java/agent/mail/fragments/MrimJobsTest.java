package agent.mail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agent.mail.AppHost;
import agent.mail.AppRunner;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.activities.MrimAnketa;
import agent.mail.instantmessanger.mrim.activities.MrimChatActivity;
import agent.mail.instantmessanger.mrim.activities.MrimChatHistory;
import agent.mail.instantmessanger.mrim.activities.conference.MrimConferenceChatActivity;
import agent.mail.instantmessanger.mrim.activities.conference.MrimEditConferenceUsers;
import agent.mail.instantmessanger.mrim.activities.preferences.MainPreferencesActivity;
import agent.mail.instantmessanger.mrim.activities.sendsms.MRIMSendSms;
import agent.mail.instantmessanger.mrim.activities.smileys.IMSmilesSelectActivity;
import agent.mail.instantmessanger.search.MrimSearchContacts;
import agent.mail.instantmessanger.mrim.voicecalls.InCallActivity;
import agent.mail.instantmessanger.mrim.voicecalls.IncomingCallActivity;
import agent.mail.instantmessanger.search.SearchResults;

import android.view.KeyEvent;
import java.util.List;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import mrim.MrimServer;
import web.StatsServer;

/** The MRIM jobs, through the contact-list screen, against the MRIM stand-in on mrim.mail.ru:2042. */
@RunWith(AppRunner.class)
public class MrimJobsTest {

    MrimServer server;
    AppHost app;
    IMService im;

    @Before
    public void start() throws Exception {
        server = new MrimServer(2042);
        server.addUser("alice@mail.ru", "secret", "Alice");
        server.addUser("bob@mail.ru", "pass", "Bob");
        server.addUser("carol@mail.ru", "pass", "Carol");
        server.addContact("alice@mail.ru", "bob@mail.ru", "Bob");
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

    MrimAccount login(String password) throws Exception {
        MrimAccount account = (MrimAccount) im.createAccount(1, "alice@mail.ru", password, true);
        app.open();
        account.setProtocolState(2);
        account.connect();
        return account;
    }

    MrimAccount online() throws Exception {
        MrimAccount account = login("secret");
        assertTrue(app.runUntil(account::isOnline, 10000));
        return account;
    }

    ContactListFragment contactList() {
        return (ContactListFragment) app.activity.get().getCurrentFragment();
    }

    @Test
    public void logsInAndShowsTheRoster() throws Exception {
        MrimAccount account = online();
        MrimContact2 bob = account.findContact("bob@mail.ru");
        assertTrue(app.runUntil(() -> app.shownItems().contains(bob), 5000));
        assertEquals("Bob", bob.getTitle());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        MrimAccount account = login("wrong");
        String text = app.activity.get().getString(R.string.contact_list_invalid_login);
        assertTrue(app.runUntil(() -> AppHost.dialogShown(text), 10000));
        assertFalse(account.isOnline());
    }

    @Test
    public void chatsWithAContact() throws Exception {
        MrimAccount account = online();
        app.activity.get().openChat(account.findContact("bob@mail.ru"), false);
        MrimChatActivity chat = app.follow(MrimChatActivity.class);
        ((EditText) chat.findViewById(R.id.edittext_message)).setText("Hi Bob");
        chat.findViewById(R.id.button_send_message).performClick();
        assertTrue(app.runUntil(() -> server.offlineMessages("bob@mail.ru").contains("Hi Bob"), 5000));
        server.send("bob@mail.ru", "alice@mail.ru", "Hi Alice");
        assertTrue(app.runUntil(() -> AppHost.shows(chat, "Hi Alice"), 5000));
    }

    @Test
    public void receivesOfflineMessagesAtLogin() throws Exception {
        server.send("bob@mail.ru", "alice@mail.ru", "While you were away");
        MrimAccount account = online();
        assertTrue(app.runUntil(() -> server.offlineMessages("alice@mail.ru").isEmpty(), 5000));
        app.activity.get().openChat(account.findContact("bob@mail.ru"), false);
        MrimChatActivity chat = app.follow(MrimChatActivity.class);
        assertTrue(app.runUntil(() -> AppHost.shows(chat, "While you were away"), 5000));
    }

    @Test
    public void setsTheStatusAndFollowsTheContacts() throws Exception {
        MrimAccount account = online();
        contactList().mrimAccount = account;
        contactList().createDialog(7);
        AppHost.choose(R.string.mrim_contact_status_name_away);
        assertTrue(app.runUntil(() -> server.user("alice@mail.ru").status == 2, 5000));
        MrimContact2 bob = account.findContact("bob@mail.ru");
        int offline = bob.getPosition();
        server.setStatus("bob@mail.ru", 1);
        assertTrue(app.runUntil(() -> bob.getPosition() != offline, 5000));
    }

    @Test
    public void addsAContact() throws Exception {
        MrimAccount account = online();
        contactList().createDialog(42);
        ((EditText) AppHost.dialog().findViewById(R.id.add_contact_dialog_email_edit)).setText("carol@mail.ru");
        ((EditText) AppHost.dialog().findViewById(R.id.add_contact_dialog_name_edit)).setText("Carol");
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> account.findContact("carol@mail.ru") != null, 5000));
        assertEquals("Carol", server.contact("alice@mail.ru", "carol@mail.ru").nickname);
    }

    @Test
    public void renamesAndDeletesAContact() throws Exception {
        MrimAccount account = online();
        MrimContact2 bob = account.findContact("bob@mail.ru");
        ContactListFragment.showContactMenu(contactList(), bob);
        AppHost.choose(R.string.contact_action_rename);
        ((EditText) AppHost.dialog().findViewById(R.id.rename_contact_new_name_edit)).setText("Robert");
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> "Robert".equals(server.contact("alice@mail.ru", "bob@mail.ru").nickname), 5000));
        assertTrue(app.runUntil(() -> "Robert".equals(bob.getTitle()), 5000));
        ContactListFragment.showContactMenu(contactList(), bob);
        AppHost.choose(R.string.contact_action_delete);
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> server.contact("alice@mail.ru", "bob@mail.ru") == null, 5000));
        assertTrue(app.runUntil(() -> account.findContact("bob@mail.ru") == null, 5000));
    }

    @Test
    public void grantsAnAuthorisationRequest() throws Exception {
        MrimAccount account = online();
        server.send("carol@mail.ru", "alice@mail.ru", "Hello");
        assertTrue(app.runUntil(() -> account.findContact("carol@mail.ru") != null, 5000));
        server.addAndAsk("carol@mail.ru", "alice@mail.ru", "Carol", "Please add me");
        assertTrue(app.runUntil(() -> AppHost.dialogShown("carol@mail.ru"), 5000));
        AppHost.clickPositive();
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> server.contact("carol@mail.ru", "alice@mail.ru").authorized, 5000));
        assertNotNull(server.contact("alice@mail.ru", "carol@mail.ru"));
    }

    @Test
    public void asksForAuthorisation() throws Exception {
        server.contact("alice@mail.ru", "bob@mail.ru").authorized = false;
        MrimAccount account = online();
        ContactListFragment.showContactMenu(contactList(), account.findContact("bob@mail.ru"));
        AppHost.choose(R.string.contact_action_mrim_request_authorization);
        assertTrue(app.runUntil(() -> server.offlineFlags("bob@mail.ru").contains(12), 5000));
    }

    @Test
    public void searchesTheDirectory() throws Exception {
        online();
        contactList().createDialog(14);
        AppHost.choose(R.string.contactlistmenu_contacts_submenu_search);
        MrimSearchContacts search = app.follow(MrimSearchContacts.class);
        ((EditText) search.findViewById(R.id.nickname)).setText("Car");
        search.findViewById(R.id.start).performClick();
        SearchResults results = app.follow(SearchResults.class);
        assertTrue(app.runUntil(() -> AppHost.shownItems(results).size() == 1, 5000));
        assertEquals("Carol", ((MrimContact2) AppHost.shownItems(results).get(0)).getTitle());
    }

    @Test
    public void showsAContactsProfile() throws Exception {
        server.user("bob@mail.ru").firstName = "Robert";
        MrimAccount account = online();
        ContactListFragment.showContactMenu(contactList(), account.findContact("bob@mail.ru"));
        AppHost.choose(R.string.contact_list_contact_details);
        MrimAnketa profile = app.follow(MrimAnketa.class);
        assertTrue(app.runUntil(() -> AppHost.shows(profile, "Robert"), 5000));
    }

    @Test
    public void sendsAnSms() throws Exception {
        server.contact("alice@mail.ru", "bob@mail.ru").phones = "79001234567";
        MrimAccount account = online();
        ContactListFragment.showContactMenu(contactList(), account.findContact("bob@mail.ru"));
        AppHost.choose(R.string.contact_list_send_sms);
        MrimChatActivity chat = app.follow(MrimChatActivity.class);
        MRIMSendSms sms = app.follow(MRIMSendSms.class);
        ((EditText) sms.findViewById(R.id.send_sms_message_text)).setText("Call me");
        sms.findViewById(R.id.send_sms_send_button).performClick();
        AppHost.returnResult(sms, chat);
        assertTrue(app.runUntil(() -> !server.user("alice@mail.ru").sms.isEmpty(), 5000));
        assertEquals("+79001234567", server.user("alice@mail.ru").sms.get(0)[0]);
        assertEquals("Call me", server.user("alice@mail.ru").sms.get(0)[1]);
    }

    @Test
    public void postsAndReadsTheMicroblog() throws Exception {
        MrimAccount account = online();
        contactList().pendingAccount = account;
        contactList().createDialog(5);
        ((EditText) AppHost.dialog().findViewById(R.id.blogostatus_my_message_edit)).setText("Sunny day");
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> server.user("alice@mail.ru").posts.contains("Sunny day"), 5000));
        server.post("bob@mail.ru", "Rainy day");
        MrimContact2 bob = account.findContact("bob@mail.ru");
        assertTrue(app.runUntil(() -> bob.getDetails() != null && "Rainy day".equals(bob.getDetails().getText()), 5000));
    }

    @Test
    public void wakesAContactUp() throws Exception {
        MrimAccount account = online();
        MrimChatActivity chat = chatMenu(account, "bob@mail.ru");
        AppHost.choose(R.string.contact_action_wakeup);
        assertTrue(app.runUntil(() -> server.offlineFlags("bob@mail.ru").contains(0x4080), 5000));
        server.wakeUp("bob@mail.ru", "alice@mail.ru");
        String text = chat.getString(R.string.chat_activity_wakyup_message);
        assertTrue(app.runUntil(() -> AppHost.shows(chat, text), 5000));
    }

    @Test
    public void hidesFromAContact() throws Exception {
        MrimAccount account = online();
        MrimContact2 bob = account.findContact("bob@mail.ru");
        ContactListFragment.showContactMenu(contactList(), bob);
        AppHost.choose(R.string.contact_action_vislist);
        shadowOf(AppHost.dialog()).clickOnItem(1);
        assertTrue(app.runUntil(() -> server.contact("alice@mail.ru", "bob@mail.ru").flags != 0, 5000));
        assertTrue(app.runUntil(() -> bob.muted, 5000));
    }

    @Test
    public void keepsTheChatHistory() throws Exception {
        MrimAccount account = online();
        server.send("bob@mail.ru", "alice@mail.ru", "Remember this");
        MrimContact2 bob = account.findContact("bob@mail.ru");
        assertTrue(app.runUntil(() -> im.createMessage(1, "alice@mail.ru", "bob@mail.ru") != null, 5000));
        ContactListFragment.showContactMenu(contactList(), bob);
        AppHost.choose(R.string.contact_list_history);
        MrimChatHistory history = app.follow(MrimChatHistory.class);
        assertTrue(app.runUntil(() -> AppHost.shows(history, "Remember this"), 5000));
    }

    @Test
    public void pagesToTheEndOfTheChatHistory() throws Exception {
        MrimAccount account = online();
        for (int i = 1; i <= 41; i++) {
            server.send("bob@mail.ru", "alice@mail.ru", "Note " + i);
        }
        assertTrue(app.runUntil(() -> im.createMessage(1, "alice@mail.ru", "bob@mail.ru") != null
                && im.createMessage(1, "alice@mail.ru", "bob@mail.ru").getCount() == 41, 5000));
        ContactListFragment.showContactMenu(contactList(), account.findContact("bob@mail.ru"));
        AppHost.choose(R.string.contact_list_history);
        MrimChatHistory history = app.follow(MrimChatHistory.class);
        android.widget.ListView list = (android.widget.ListView) history.findViewById(R.id.mrim_history_list);
        assertTrue(app.runUntil(() -> list.getCount() == 40, 5000));
        // the user scrolls to the end of the first page: the one entry left loads
        list.setSelection(39);
        assertTrue(app.runUntil(() -> list.getCount() == 41, 5000));
    }

    @Test
    public void holdsAConference() throws Exception {
        online();
        contactList().createDialog(14);
        AppHost.choose(R.string.contactlistmenu_conference);
        AppHost.clickPositive();
        MrimEditConferenceUsers users = app.follow(MrimEditConferenceUsers.class);
        users.getListView().setItemChecked(0, true);
        users.onClick(null);
        AppHost.returnResult(users, app.activity.get());
        MrimConferenceChatActivity chat = app.follow(MrimConferenceChatActivity.class);
        String id = chat.getIntent().getStringExtra("contactid");
        assertTrue(server.conference(id).contains("bob@mail.ru"));
        ((EditText) chat.findViewById(R.id.edittext_message)).setText("Welcome");
        chat.findViewById(R.id.button_send_message).performClick();
        assertTrue(app.runUntil(() -> server.offlineMessages("bob@mail.ru").contains("Welcome"), 5000));
        server.say("bob@mail.ru", id, "Thanks");
        assertTrue(app.runUntil(() -> AppHost.shows(chat, "Thanks"), 5000));
    }

    /** The conference's members screen, then Add: the picker, starting from the members, ticked and unticked as given. */
    void changeMembers(agent.mail.instantmessanger.Contact conference, String... toggled) throws Exception {
        org.robolectric.shadows.ShadowToast.reset();
        ContactListFragment.showContactMenu(contactList(), conference);
        AppHost.choose(R.string.conference_users_title);
        MrimEditConferenceUsers members = app.follow(MrimEditConferenceUsers.class);
        members.onClick(null);
        AppHost.returnResult(members, app.activity.get());
        MrimEditConferenceUsers picker = app.follow(MrimEditConferenceUsers.class);
        for (String title : toggled) {
            int item = shownTitles(picker).indexOf(title);
            picker.getListView().setItemChecked(item, !picker.getListView().isItemChecked(item));
        }
        picker.onClick(null);
        AppHost.returnResult(picker, app.activity.get());
        // the app shows the members screen again, which the user leaves
        app.follow(MrimEditConferenceUsers.class).finish();
    }

    /** Whether the stand-in's conference has just these members beside the account, and the app said the change is complete. */
    boolean hasMembers(String id, String... logins) {
        java.util.Set<String> members = new java.util.HashSet<String>(server.conference(id).subList(1, server.conference(id).size()));
        members.remove("alice@mail.ru");
        return members.equals(new java.util.HashSet<String>(java.util.Arrays.asList(logins)))
                && org.robolectric.shadows.ShadowToast.showedToast(app.activity.get().getString(R.string.conference_users_complete));
    }

    @Test
    public void tellsOfASignInElsewhere() throws Exception {
        MrimAccount account = online();
        // another client logs in 3 s after the app
        AppHost.idleFor(3000);
        server.logInElsewhere("alice@mail.ru");
        String text = app.activity.get().getString(R.string.double_login_part1) + " alice@mail.ru";
        assertTrue(app.runUntil(() -> AppHost.dialogShown(text) && !account.isOnline(), 10000));
        assertEquals(1, account.getStatus());
        // the app doesn't sign itself back in, and the other client stays signed in
        AppHost.idleFor(15000);
        assertTrue(!app.runUntil(() -> account.isOnline() || !server.user("alice@mail.ru").elsewhere, 3000));
        assertEquals(1, account.getStatus());
    }

    @Test
    public void changesAConferencesMembers() throws Exception {
        server.addUser("dave@mail.ru", "pass", "Dave");
        server.addContact("alice@mail.ru", "carol@mail.ru", "Carol");
        server.addContact("alice@mail.ru", "dave@mail.ru", "Dave");
        MrimAccount account = online();
        contactList().createDialog(14);
        AppHost.choose(R.string.contactlistmenu_conference);
        AppHost.clickPositive();
        MrimEditConferenceUsers picker = app.follow(MrimEditConferenceUsers.class);
        picker.getListView().setItemChecked(shownTitles(picker).indexOf("Bob"), true);
        picker.onClick(null);
        AppHost.returnResult(picker, app.activity.get());
        String id = app.follow(MrimConferenceChatActivity.class).getIntent().getStringExtra("contactid");
        agent.mail.instantmessanger.Contact conference = null;
        for (Object contact : account.getContacts()) {
            if (id.equals(((agent.mail.instantmessanger.Contact) contact).getId())) {
                conference = (agent.mail.instantmessanger.Contact) contact;
            }
        }
        changeMembers(conference, "Carol", "Dave");
        assertTrue(app.runUntil(() -> hasMembers(id, "bob@mail.ru", "carol@mail.ru", "dave@mail.ru"), 5000));
        changeMembers(conference, "Bob");
        assertTrue(app.runUntil(() -> hasMembers(id, "carol@mail.ru", "dave@mail.ru"), 5000));
        ContactListFragment.showContactMenu(contactList(), conference);
        AppHost.choose(R.string.conference_users_title);
        assertEquals(java.util.Arrays.asList("Carol", "Dave"), shownTitles(app.follow(MrimEditConferenceUsers.class)));
    }

    static java.util.List<String> shownTitles(android.app.ListActivity list) {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            titles.add(String.valueOf(list.getListAdapter().getItem(i)));
        }
        return titles;
    }

    @Test
    public void insertsASmiley() throws Exception {
        MrimAccount account = online();
        app.activity.get().openChat(account.findContact("bob@mail.ru"), false);
        MrimChatActivity chat = app.follow(MrimChatActivity.class);
        chat.findViewById(R.id.add_smiley_button).performClick();
        IMSmilesSelectActivity smileys = app.follow(IMSmilesSelectActivity.class);
        AppHost.clickItem(smileys, item -> true, false);
        AppHost.returnResult(smileys, chat);
        String smiley = ((EditText) chat.findViewById(R.id.edittext_message)).getText().toString();
        assertTrue(smiley.length() > 0);
        chat.findViewById(R.id.button_send_message).performClick();
        assertTrue(app.runUntil(() -> !server.offlineMessages("bob@mail.ru").isEmpty(), 5000));
    }

    @Test
    public void sendsTypingUnlessTurnedOff() throws Exception {
        MrimAccount account = online();
        app.activity.get().openChat(account.findContact("bob@mail.ru"), false);
        MrimChatActivity chat = app.follow(MrimChatActivity.class);
        ((EditText) chat.findViewById(R.id.edittext_message)).setText("H");
        assertTrue(app.runUntil(() -> server.offlineFlags("bob@mail.ru").contains(0x400), 5000));
        MainPreferencesActivity settings = org.robolectric.Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
        ((android.preference.CheckBoxPreference) settings.findPreference("preference_typing_notification_send")).setChecked(false);
        app.activity.get().openChat(account.findContact("bob@mail.ru"), false);
        MrimChatActivity again = app.follow(MrimChatActivity.class);
        ((EditText) again.findViewById(R.id.edittext_message)).setText("Hi");
        app.runUntil(() -> false, 1000);
        assertEquals(1, java.util.Collections.frequency(server.offlineFlags("bob@mail.ru"), 0x400));
    }

    @Test
    public void reportsUsageAfterLogin() throws Exception {
        try (StatsServer stats = new StatsServer(80)) {
            online();
            assertTrue(app.runUntil(() -> {
                synchronized (stats.reports) {
                    return !stats.reports.isEmpty();
                }
            }, 10000));
            assertEquals("Android", stats.reports.get(0).get("a"));
            assertEquals("alice@mail.ru", stats.reports.get(0).get("g"));
        }
    }

    /** The chat with the contact, where its offers show. */
    MrimChatActivity chat(MrimAccount account, String contact) throws Exception {
        app.activity.get().openChat(account.findContact(contact), false);
        return app.follow(MrimChatActivity.class);
    }

    /** The buttons of its file panels that a chat shows (the MRIM and ICQ chats share the layout). */
    static List<Integer> fileButtons(android.app.Activity chat) {
        List<Integer> shown = new java.util.ArrayList<Integer>();
        for (int id : new int[] {R.id.file_transfer_send_cancel, R.id.file_transfer_send_cancel_with_try, R.id.file_transfer_send_try_again,
                R.id.file_transfer_recv_accept, R.id.file_transfer_recv_decline, R.id.file_transfer_recv_cancel,
                R.id.file_transfer_recv_open_yes, R.id.file_transfer_recv_open_no}) {
            if (chat.findViewById(id).isShown()) {
                shown.add(id);
            }
        }
        return shown;
    }

    /** The contact's client offers a file; the chat shows the offer and the user accepts it, or declines it. */
    void offered(MrimChatActivity chat, String from, String name, byte[] content, boolean accept) throws Exception {
        server.offerFile(from, "alice@mail.ru", name, content);
        android.view.View accepting = chat.findViewById(R.id.file_transfer_recv_accept);
        assertTrue(app.runUntil(accepting::isShown, 5000));
        assertEquals(List.of(R.id.file_transfer_recv_accept, R.id.file_transfer_recv_decline), fileButtons(chat));
        chat.findViewById(accept ? R.id.file_transfer_recv_accept : R.id.file_transfer_recv_decline).performClick();
        AppHost.idle();
    }

    /** The file as it lands in the folder of files received from the contact, once it is whole. */
    byte[] landed(String from, String name, int size) throws Exception {
        java.io.File received = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "MobileAgent/ReceivedFiles/1_alice@mail.ru/" + from + "/" + name);
        assertTrue(app.runUntil(() -> received.length() == size, 10000));
        return java.nio.file.Files.readAllBytes(received.toPath());
    }

    @Test
    public void receivesAFile() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        byte[] photo = new byte[300 * 1024];
        new java.util.Random().nextBytes(photo);
        MrimChatActivity chat = chat(online(), "bob@mail.ru");
        offered(chat, "bob@mail.ru", "photo.dat", photo, true);
        // while it comes, the chat offers only to cancel it, its bar under 100 %, and once it is whole only to open it
        assertEquals(List.of(R.id.file_transfer_recv_cancel), fileButtons(chat));
        android.widget.ProgressBar bar = chat.findViewById(R.id.file_transfer_recv_progress_bar);
        List<Integer> shown = app.watch(bar::getProgress, chat.findViewById(R.id.file_transfer_recv_open_yes)::isShown, 10000);
        assertTrue(shown.get(0) == 0 && shown.get(1) < 100 && shown.get(shown.size() - 1) == 100);
        assertTrue(java.util.Arrays.equals(photo, landed("bob@mail.ru", "photo.dat", photo.length)));
        assertEquals(List.of(R.id.file_transfer_recv_open_yes, R.id.file_transfer_recv_open_no), fileButtons(chat));
    }

    @Test
    public void takesOneOfferAfterAnother() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        server.addUser("dave@mail.ru", "pass", "Dave");
        server.addContact("alice@mail.ru", "carol@mail.ru", "Carol");
        server.addContact("alice@mail.ru", "dave@mail.ru", "Dave");
        MrimAccount account = online();
        for (String from : new String[] {"carol@mail.ru", "bob@mail.ru"}) {
            MrimChatActivity chat = chat(account, from);
            offered(chat, from, "route.txt", from.getBytes("UTF-8"), true);
            assertEquals(from, new String(landed(from, "route.txt", from.length()), "UTF-8"));
            // done with it: the file isn't opened now
            assertTrue(app.runUntil(chat.findViewById(R.id.file_transfer_recv_open_no)::isShown, 5000));
            chat.findViewById(R.id.file_transfer_recv_open_no).performClick();
        }
        offered(chat(account, "dave@mail.ru"), "dave@mail.ru", "spam.txt", "spam".getBytes("UTF-8"), false);
        assertTrue(app.runUntil(() -> "alice@mail.ru".equals(server.user("dave@mail.ru").declinedBy), 5000));
    }

    /** What the addressee's client fetches of the files offered to it (played by the stand-in's peer). */
    java.util.Map<String, byte[]> fetchOffered(String login) throws Exception {
        return fetchOffered(login, Integer.MAX_VALUE);
    }

    /** The same, but the client goes away once it has the given number of bytes of a file. */
    java.util.Map<String, byte[]> fetchOffered(String login, int upTo) throws Exception {
        assertTrue(app.runUntil(() -> server.user(login).offered(), 5000));
        List<java.util.Map<String, byte[]>> received = new java.util.ArrayList<java.util.Map<String, byte[]>>();
        Thread peer = AppHost.peer(() -> received.add(server.receiveFiles(login, upTo)));
        assertTrue(app.runUntil(() -> !peer.isAlive(), 10000));
        return received.get(0);
    }

    /** The chat with the contact, its menu open. */
    MrimChatActivity chatMenu(MrimAccount account, String contact) throws Exception {
        app.activity.get().openChat(account.findContact(contact), false);
        MrimChatActivity chat = app.follow(MrimChatActivity.class);
        chat.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        return chat;
    }

    /** The app's threads that run the given code. */
    static long threadsIn(String code) {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(t -> java.util.Arrays.toString(t.getValue()).contains(code)).count();
    }

    @Test
    public void sendsTwoFilesTogether() throws Exception {
        long writers = threadsIn("ServerSocketWriter.run");
        java.io.File plan = new java.io.File(app.activity.get().getFilesDir(), "plan.txt");
        java.nio.file.Files.write(plan.toPath(), "the plan".getBytes("UTF-8"));
        java.io.File map = new java.io.File(app.activity.get().getFilesDir(), "map.dat");
        byte[] tiles = new byte[70001];
        new java.util.Random().nextBytes(tiles);
        java.nio.file.Files.write(map.toPath(), tiles);
        MrimAccount account = online();
        MrimChatActivity chat = chatMenu(account, "bob@mail.ru");
        AppHost.choose(R.string.contact_action_send_file);
        app.pickFiles(chat, plan, map);
        java.util.Map<String, byte[]> received = fetchOffered("bob@mail.ru");
        assertEquals("the plan", new String(received.get("plan.txt"), "UTF-8"));
        assertTrue(java.util.Arrays.equals(tiles, received.get("map.dat")));
        // the addressee has all and goes: the connection ends, and the thread that wrote to it
        assertTrue(app.runUntil(() -> threadsIn("ServerSocketWriter.run") == writers, 10000));
    }

    @Test
    public void givesUpASendWhoseAddresseeGoesAway() throws Exception {
        long uploads = threadsIn("FileUploadTask.readFile");
        java.io.File map = new java.io.File(app.activity.get().getFilesDir(), "map.dat");
        java.nio.file.Files.write(map.toPath(), new byte[2 * 1024 * 1024]);
        MrimAccount account = online();
        MrimChatActivity chat = chatMenu(account, "bob@mail.ru");
        AppHost.choose(R.string.contact_action_send_file);
        app.pickFiles(chat, map);
        assertEquals(16384, fetchOffered("bob@mail.ru", 16384).get("map.dat").length);
        // the next piece is never taken: in time the upload stops waiting
        assertTrue(app.runUntil(() -> threadsIn("FileUploadTask.readFile") == uploads, 30000));
        assertTrue(account.isOnline());
    }

    @Test
    public void cancelsASend() throws Exception {
        java.io.File plan = new java.io.File(app.activity.get().getFilesDir(), "plan.txt");
        java.nio.file.Files.write(plan.toPath(), "the plan".getBytes("UTF-8"));
        MrimChatActivity chat = chatMenu(online(), "bob@mail.ru");
        AppHost.choose(R.string.contact_action_send_file);
        app.pickFiles(chat, plan);
        assertTrue(app.runUntil(() -> server.user("bob@mail.ru").offered() && AppHost.notification(3) != null, 5000));
        assertEquals(List.of(R.id.file_transfer_send_cancel), fileButtons(chat));
        chat.findViewById(R.id.file_transfer_send_cancel).performClick();
        AppHost.idle();
        assertEquals(null, AppHost.notification(3));
    }

    @Test
    public void sendsACameraPhoto() throws Exception {
        MrimAccount account = online();
        MrimChatActivity chat = chatMenu(account, "bob@mail.ru");
        AppHost.choose(R.string.contact_action_send_foto_from_cam);
        // the camera's part: it returns the photo as a bitmap in the result's "data"
        android.content.Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
        byte[] received = fetchOffered("bob@mail.ru").values().iterator().next();
        assertTrue(android.graphics.BitmapFactory.decodeByteArray(received, 0, received.length) != null);
    }

    /** The call screen's status line: the call's time once it is connected. */
    static String callStatus(InCallActivity call) {
        return ((android.widget.TextView) call.findViewById(R.id.call_status)).getText().toString();
    }

    @Test
    public void callsAContact() throws Exception {
        MrimAccount account = online();
        MrimChatActivity chat = chatMenu(account, "bob@mail.ru");
        AppHost.choose(R.string.voip_start_call);
        InCallActivity call = app.follow(InCallActivity.class);
        assertTrue(app.runUntil(() -> server.user("bob@mail.ru").ringing(), 10000));
        server.answerCall("bob@mail.ru");
        assertTrue(app.runUntil(() -> callStatus(call).matches("\\d\\d:\\d\\d"), 10000));
        call.findViewById(R.id.stop_the_call).performClick();
        assertTrue(app.runUntil(() -> server.user("bob@mail.ru").sent(0, 1), 5000));
        assertEquals(call.getString(R.string.voip_call_is_finished), callStatus(call));
        assertTrue(app.runUntil(() -> AppHost.shows(chat, chat.getString(R.string.voip_chat_history_outgoing_call)), 5000));
    }

    @Test
    public void takesACall() throws Exception {
        online();
        server.call("bob@mail.ru", "alice@mail.ru");
        IncomingCallActivity incoming = app.follow(IncomingCallActivity.class);
        assertTrue(AppHost.shows(incoming, "Bob"));
        incoming.findViewById(R.id.accept).performClick();
        InCallActivity call = app.follow(InCallActivity.class);
        assertTrue(app.runUntil(() -> server.user("bob@mail.ru").sent(1, 1) && callStatus(call).matches("\\d\\d:\\d\\d"), 10000));
        server.hangUp("bob@mail.ru");
        assertTrue(app.runUntil(() -> call.getString(R.string.voip_call_is_finished).equals(callStatus(call)), 5000));
    }

    @Test
    public void declinesACall() throws Exception {
        online();
        server.call("bob@mail.ru", "alice@mail.ru");
        IncomingCallActivity incoming = app.follow(IncomingCallActivity.class);
        incoming.findViewById(R.id.decline).performClick();
        assertTrue(app.runUntil(() -> server.user("bob@mail.ru").sent(0, 1), 5000));
    }
}
