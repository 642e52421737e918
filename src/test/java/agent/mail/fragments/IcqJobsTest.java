package agent.mail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agent.mail.AppHost;
import agent.mail.AppRunner;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.IcqMessage;
import agent.mail.instantmessanger.icq.activities.ICQChatActivity;
import agent.mail.instantmessanger.icq.activities.ICQUserInfoForm;
import agent.mail.instantmessanger.mrim.MrimAccount;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import icq.FileProxy;
import icq.OscarServer;
import web.AvatarServer;
import mrim.MrimServer;

/**
 * The ICQ jobs, through the contact-list screen, against the OSCAR stand-in on login.icq.com:5190
 * (the app lets ICQ connect while an MRIM account is online, so the MRIM stand-in runs too).
 */
@RunWith(AppRunner.class)
public class IcqJobsTest {

    MrimServer mrim;
    OscarServer server;
    AppHost app;
    IMService im;

    @Before
    public void start() throws Exception {
        mrim = new MrimServer(2042);
        mrim.addUser("alice@mail.ru", "secret", "Alice");
        server = new OscarServer(5190);
        server.addUser("111111", "secret");
        server.addUser("222222", "pass");
        server.addUser("333333", "pass");
        server.addBuddy("111111", "222222", "Bob");
        app = AppHost.launch();
        im = app.service.get();
    }

    @After
    public void stop() throws Exception {
        try {
            app.close();
        } finally {
            mrim.close();
            server.close();
        }
    }

    IcqAccount online() throws Exception {
        MrimAccount mail = (MrimAccount) im.createAccount(1, "alice@mail.ru", "secret", true);
        IcqAccount account = (IcqAccount) im.createAccount(2, "111111", "secret", true);
        app.open();
        mail.setProtocolState(2);
        mail.connect();
        assertTrue(app.runUntil(mail::isOnline, 10000));
        account.setProtocolState(2);
        account.connect();
        assertTrue(app.runUntil(account::isOnline, 10000));
        return account;
    }

    ContactListFragment contactList() {
        return (ContactListFragment) app.activity.get().getCurrentFragment();
    }

    @Test
    public void connectsBothAccountsAtAStart() throws Exception {
        online();
        app.close();
        app = AppHost.launch();
        im = app.service.get();
        // the accounts are tried last first: ICQ waits for MRIM, and connects once it is online
        assertTrue(app.runUntil(() -> im.findContact(1, "alice@mail.ru").isOnline() && im.findContact(2, "111111").isOnline(), 20000));
    }

    @Test
    public void logsInAndShowsTheRoster() throws Exception {
        IcqAccount account = online();
        IcqContact bob = account.findContact("222222");
        assertEquals("Bob", bob.getTitle());
        assertTrue(app.runUntil(() -> app.shownItems().contains(bob), 5000));
    }

    @Test
    public void chatsWithAContact() throws Exception {
        IcqAccount account = online();
        app.activity.get().openChat(account.findContact("222222"), false);
        ICQChatActivity chat = app.follow(ICQChatActivity.class);
        ((EditText) chat.findViewById(R.id.edittext_message)).setText("Hi Bob");
        chat.findViewById(R.id.button_send_message).performClick();
        assertTrue(app.runUntil(() -> server.offlineMessages("222222").contains("Hi Bob"), 5000));
        // the server's ack gives the sent message its delivered mark
        assertTrue(app.runUntil(() -> AppHost.shownItems(chat).stream().anyMatch(item -> item instanceof IcqMessage
                && "Hi Bob".equals(((IcqMessage) item).getText()) && ((IcqMessage) item).isFormatted()), 5000));
        server.send("222222", "111111", "Hi Alice");
        assertTrue(app.runUntil(() -> AppHost.shows(chat, "Hi Alice"), 5000));
    }

    @Test
    public void receivesOfflineMessagesAtLogin() throws Exception {
        server.send("222222", "111111", "While you were away");
        IcqAccount account = online();
        app.activity.get().openChat(account.findContact("222222"), false);
        ICQChatActivity chat = app.follow(ICQChatActivity.class);
        assertTrue(app.runUntil(() -> AppHost.shows(chat, "While you were away"), 5000));
    }

    @Test
    public void followsTheContactsStatus() throws Exception {
        IcqAccount account = online();
        assertTrue(app.runUntil(() -> server.online("111111"), 10000));
        IcqContact bob = account.findContact("222222");
        server.setStatus("222222", 0);
        assertTrue(app.runUntil(bob::isOnlineNow, 5000));
    }

    /** Adds 333333 as Carol to the ICQ account, from the main menu's add-contact dialog. */
    void addCarol() {
        contactList().createDialog(42);
        AppHost.choose("111111");
        ((EditText) AppHost.dialog().findViewById(R.id.add_contact_dialog_email_edit)).setText("333333");
        ((EditText) AppHost.dialog().findViewById(R.id.add_contact_dialog_name_edit)).setText("Carol");
        AppHost.clickPositive();
    }

    @Test
    public void addsRenamesAndDeletesContacts() throws Exception {
        IcqAccount account = online();
        addCarol();
        assertTrue(app.runUntil(() -> server.buddy("111111", "333333") != null, 5000));
        // her row shows once the server has confirmed the add
        assertTrue(app.runUntil(() -> account.findContact("333333") != null && app.shownItems().contains(account.findContact("333333")), 5000));
        IcqContact bob = account.findContact("222222");
        ContactListFragment.showContactMenu(contactList(), bob);
        AppHost.choose(R.string.contact_action_rename);
        ((EditText) AppHost.dialog().findViewById(R.id.rename_contact_new_name_edit)).setText("Robert");
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> "Robert".equals(server.buddy("111111", "222222").nickname), 5000));
        ContactListFragment.showContactMenu(contactList(), bob);
        AppHost.choose(R.string.contact_action_delete);
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> server.buddy("111111", "222222") == null, 5000));
        assertTrue(app.runUntil(() -> account.findContact("222222") == null, 5000));
    }

    @Test
    public void showsAContactsDetails() throws Exception {
        server.user("222222").firstName = "Robert";
        server.user("222222").email = "bob@example.com";
        IcqAccount account = online();
        ContactListFragment.showContactMenu(contactList(), account.findContact("222222"));
        AppHost.choose(R.string.contact_list_contact_details);
        ICQUserInfoForm info = app.follow(ICQUserInfoForm.class);
        assertTrue(app.runUntil(() -> AppHost.shows(info, "Robert"), 5000));
        assertEquals("bob@example.com", ((android.widget.TextView) info.findViewById(R.id.icq_contact_info_contact_email)).getText().toString());
        // no progress over the list
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown instanceof android.app.ProgressDialog && shown.isShowing()));
    }

    /** The contact's details screen, from its menu in the list, and its Add tapped: the add dialog that it opens. */
    EditText addFromDetails(IcqContact contact) throws Exception {
        ContactListFragment.showContactMenu(contactList(), contact);
        AppHost.choose(R.string.contact_list_contact_details);
        ICQUserInfoForm info = app.follow(ICQUserInfoForm.class);
        // the details, or that the account is offline, show before the user taps Add
        assertTrue(app.runUntil(() -> info.findViewById(R.id.mrim_contact_info_loading).getVisibility() != android.view.View.VISIBLE, 5000));
        info.findViewById(R.id.icq_contact_info_add).performClick();
        AppHost.returnResult(info, app.activity.get());
        return (EditText) AppHost.dialog().findViewById(R.id.add_contact_dialog_email_edit);
    }

    @Test
    public void addsAContactFromItsDetails() throws Exception {
        IcqAccount account = online();
        // a message from someone not in the list puts them in it, not on the server
        server.send("333333", "111111", "Hello");
        assertTrue(app.runUntil(() -> account.findContact("333333") != null && app.shownItems().contains(account.findContact("333333")), 5000));
        // offline no details come, and Add still asks for the group
        statusMenu(account);
        AppHost.choose(R.string.icq_contact_status_name_offlien);
        assertTrue(app.runUntil(() -> !account.isOnline(), 5000));
        assertEquals("333333", addFromDetails(account.findContact("333333")).getText().toString());
        AppHost.dialog().dismiss();
        statusMenu(account);
        AppHost.choose(R.string.icq_contact_status_name_online);
        assertTrue(app.runUntil(account::isOnline, 10000));
        assertEquals("333333", addFromDetails(account.findContact("333333")).getText().toString());
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> server.buddy("111111", "333333") != null, 5000));
        assertTrue(app.runUntil(() -> account.isOnline() && app.shownItems().contains(account.findContact("333333"))
                && ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown instanceof android.app.ProgressDialog && shown.isShowing()), 5000));
    }

    /** The icon beside the account in the Status menu (Main menu, Status: dialog 20). */
    int statusMenuIcon(IcqAccount account) {
        contactList().createDialog(20);
        android.widget.ListAdapter items = AppHost.dialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemId(i) == im.getContacts().indexOf(account)) {
                android.widget.TextView row = (android.widget.TextView) items.getView(i, null, null);
                AppHost.dialog().dismiss();
                return org.robolectric.Shadows.shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId();
            }
        }
        throw new AssertionError("no such account");
    }

    /** Main menu, Status, the ICQ account: its status menu (dialog 19). */
    void statusMenu(IcqAccount account) {
        contactList().createDialog(20);
        AppHost.choose(im.getContacts().indexOf(account));
    }

    @Test
    public void setsItsOwnStatus() throws Exception {
        server.addBuddy("222222", "111111", "Alice");
        IcqAccount account = online();
        IcqAccount other = (IcqAccount) im.createAccount(2, "222222", "pass", true);
        other.setProtocolState(2);
        other.connect();
        assertTrue(app.runUntil(() -> other.isOnline() && server.online("111111") && other.findContact("111111") != null, 10000));
        IcqContact alice = other.findContact("111111");
        statusMenu(account);
        AppHost.choose(R.string.icq_contact_status_name_away);
        assertTrue(app.runUntil(() -> server.user("111111").status == 1 && alice.getPosition() == 1, 5000));
        // the Status menu shows the status that the server confirmed
        assertTrue(app.runUntil(() -> statusMenuIcon(account) == R.drawable.icq_status_away, 5000));
        statusMenu(account);
        AppHost.choose(R.string.icq_contact_status_name_na);
        assertTrue(app.runUntil(() -> server.user("111111").status == 4 && alice.getPosition() == 4, 5000));
        assertEquals(0, server.user("222222").status);
    }

    @Test
    public void setsOneStatusForAllAccounts() throws Exception {
        IcqAccount account = online();
        contactList().createDialog(20);
        AppHost.choose(-1);
        AppHost.choose(R.string.icq_contact_status_name_away);
        assertTrue(app.runUntil(() -> server.user("111111").status == 1 && mrim.user("alice@mail.ru").status == 2, 5000));
    }

    @Test
    public void setsAnExtendedStatusAndPrivacy() throws Exception {
        IcqAccount account = online();
        statusMenu(account);
        AppHost.choose(R.string.icq_contact_status_name_extened);
        AppHost.choose(3);
        ((EditText) AppHost.dialog().findViewById(R.id.set_mrim_ext_status_title)).setText("At the beach");
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> "At the beach".equals(server.user("111111").statusText), 5000));
        assertTrue(java.util.HexFormat.of().formatHex(server.user("111111").capabilities)
                .contains(im.getIcqService().getExtStatusCap(3).toLowerCase()));
        statusMenu(account);
        AppHost.choose(R.string.icq_contact_status_name_private_status_submenu);
        AppHost.choose(R.string.icq_contact_private_status_name_visible_for_contacts);
        assertTrue(app.runUntil(() -> server.user("111111").privacy == 5, 5000));
    }

    /** The chat with Bob, its menu open. */
    ICQChatActivity chatMenu(IcqAccount account) throws Exception {
        app.activity.get().openChat(account.findContact("222222"), false);
        ICQChatActivity chat = app.follow(ICQChatActivity.class);
        chat.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        return chat;
    }

    /** What Bob's client takes of the file offered to it. */
    byte[] taken() throws Exception {
        assertTrue(app.runUntil(() -> server.offered("222222"), 10000));
        byte[][] received = new byte[1][];
        Thread peer = AppHost.peer(() -> received[0] = server.takeFile("222222"));
        assertTrue(app.runUntil(() -> !peer.isAlive(), 10000));
        return received[0];
    }

    @Test
    public void sendsTwoFiles() throws Exception {
        try (FileProxy proxy = new FileProxy(5190)) {
            IcqAccount account = online();
            ICQChatActivity chat = chatMenu(account);
            for (String text : new String[] {"the plan", "the map"}) {
                java.io.File file = new java.io.File(app.activity.get().getFilesDir(), text.substring(4) + ".txt");
                java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
                if (!"the plan".equals(text)) {
                    chat.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                }
                AppHost.choose(R.string.contact_action_send_file);
                app.pickFiles(chat, file);
                assertEquals(text, new String(taken(), "UTF-8"));
                // the server's ack of the offer leaves the account online
                assertTrue(account.isOnline());
            }
        }
    }

    @Test
    public void sendsAFileWithALongName() throws Exception {
        try (FileProxy proxy = new FileProxy(5190)) {
            IcqAccount account = online();
            ICQChatActivity chat = chatMenu(account);
            java.io.File file = new java.io.File(app.activity.get().getFilesDir(), "photos-of-our-holiday-by-the-sea.txt");
            java.nio.file.Files.write(file.toPath(), "the sea".getBytes("UTF-8"));
            AppHost.choose(R.string.contact_action_send_file);
            app.pickFiles(chat, file);
            assertEquals("the sea", new String(taken(), "UTF-8"));
            // the addressee's answers, as long as the offer, leave the transfer shown as done
            assertTrue(app.runUntil(() -> AppHost.notification(3) == null, 10000));
            assertTrue(account.isOnline());
        }
    }

    @Test
    public void opensAnAlertFromItsNotification() throws Exception {
        im.createAccount(1, "alice@mail.ru", "secret", true);
        IcqAccount account = (IcqAccount) im.createAccount(2, "111111", "secret", true);
        app.open();
        // the app is in the background when ICQ is to connect with no MRIM account online
        app.activity.pause().stop();
        account.setProtocolState(2);
        account.connect();
        assertTrue(app.runUntil(() -> AppHost.notification(2) != null, 5000));
        app.open(AppHost.notification(2));
        String question = app.activity.get().getString(R.string.icq_protocol_need_online_mrim_account_connect_question);
        assertTrue(app.runUntil(() -> AppHost.dialogShown(question), 5000));
    }

    /** How many shown dialogs hold the given text. */
    static long shownDialogs(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(shown -> shown.isShowing() && shown instanceof android.app.AlertDialog
                && String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) shown).getMessage()).contains(text)).count();
    }

    @Test
    public void opensTwoAlertsEachFromItsNotification() throws Exception {
        server.addBuddy("111111", "333333", "Carol");
        // the list has a page for each account
        android.preference.PreferenceManager.getDefaultSharedPreferences(app.activity.get()).edit()
                .putBoolean("contactlist_separeate_by_profile", true).commit();
        online();
        for (String uin : new String[] {"222222", "333333"}) {
            // the app is in the background when the contact grants the authorisation
            app.activity.pause().stop();
            server.grantAuthorisation(uin, "111111");
            assertTrue(app.runUntil(() -> AppHost.notification(2) != null && String.valueOf(AppHost.notification(2).tickerText).contains(uin), 5000));
            app.open(AppHost.notification(2));
            assertTrue(app.runUntil(() -> shownDialogs(uin + " (") > 0, 5000));
            AppHost.idleFor(1000);
            assertEquals(1, shownDialogs(uin + " ("));
            assertEquals(1, shownDialogs(" ("));
            AppHost.dialog().dismiss();
        }
    }

    @Test
    public void showsAnAlertOnceOnAnyPage() throws Exception {
        server.addBuddy("111111", "333333", "Carol");
        android.preference.PreferenceManager.getDefaultSharedPreferences(app.activity.get()).edit()
                .putBoolean("contactlist_separeate_by_profile", true).commit();
        online();
        // raised while the first list is on show: one dialog, though the ICQ page beside it is made too
        server.grantAuthorisation("222222", "111111");
        assertTrue(app.runUntil(() -> shownDialogs("222222 (") > 0, 5000));
        AppHost.idleFor(1000);
        assertEquals(1, shownDialogs(" ("));
        AppHost.dialog().dismiss();
        // raised in the background and tapped with the mail page on show (the mail service told of the account): one dialog too
        MailJobsTest.accountsChanged(app);
        AppHost.idle();
        app.activity.get().onTabSelected(app.activity.get().pagerAdapter.getCount() - 1);
        app.activity.pause().stop();
        server.grantAuthorisation("333333", "111111");
        assertTrue(app.runUntil(() -> AppHost.notification(2) != null, 5000));
        app.open(AppHost.notification(2));
        assertTrue(app.runUntil(() -> shownDialogs("333333 (") > 0, 5000));
        AppHost.idleFor(1000);
        assertEquals(1, shownDialogs(" ("));
        assertTrue(!(app.activity.get().getCurrentFragment() instanceof ContactListFragment)); // the mail page is still on show
    }

    @Test
    public void cancelsASend() throws Exception {
        java.io.File file = new java.io.File(app.activity.get().getFilesDir(), "plan.txt");
        java.nio.file.Files.write(file.toPath(), "the plan".getBytes("UTF-8"));
        try (FileProxy proxy = new FileProxy(5190)) {
            ICQChatActivity chat = chatMenu(online());
            AppHost.choose(R.string.contact_action_send_file);
            app.pickFiles(chat, file);
            assertTrue(app.runUntil(() -> server.offered("222222") && AppHost.notification(3) != null, 10000));
            assertEquals(java.util.List.of(R.id.file_transfer_send_cancel), MrimJobsTest.fileButtons(chat));
            chat.findViewById(R.id.file_transfer_send_cancel).performClick();
            AppHost.idle();
            assertEquals(null, AppHost.notification(3));
        }
    }

    @Test
    public void sendsACameraPhoto() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        try (FileProxy proxy = new FileProxy(5190)) {
            ICQChatActivity chat = chatMenu(online());
            AppHost.choose(R.string.contact_action_send_foto_from_cam);
            // the camera's part: it returns the photo as a bitmap in the result's "data"
            android.content.Intent camera = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
            android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
            org.robolectric.Shadows.shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
            byte[] received = taken();
            assertTrue(android.graphics.BitmapFactory.decodeByteArray(received, 0, received.length) != null);
        }
    }

    /** Bob's client offers a file to the account, once the account's client is ready; the chat shows the offer. */
    Thread offered(ICQChatActivity chat, boolean[] taken, byte[] content) throws Exception {
        // the server passes an offer only to a client that has told it it is ready
        assertTrue(app.runUntil(() -> server.online("111111"), 10000));
        Thread peer = AppHost.peer(() -> taken[0] = server.offerFile("222222", "111111", "photo.txt", content));
        assertTrue(app.runUntil(chat.findViewById(R.id.file_transfer_recv_accept)::isShown, 10000));
        assertEquals(java.util.List.of(R.id.file_transfer_recv_accept, R.id.file_transfer_recv_decline), MrimJobsTest.fileButtons(chat));
        return peer;
    }

    @Test
    public void declinesAFile() throws Exception {
        try (FileProxy proxy = new FileProxy(5190)) {
            IcqAccount account = online();
            app.activity.get().openChat(account.findContact("222222"), false);
            ICQChatActivity chat = app.follow(ICQChatActivity.class);
            boolean[] taken = {true};
            Thread peer = offered(chat, taken, "pixels".getBytes("UTF-8"));
            chat.findViewById(R.id.file_transfer_recv_decline).performClick();
            assertTrue(app.runUntil(() -> !peer.isAlive(), 5000));
            assertTrue(!taken[0] && account.isOnline());
        }
    }

    @Test
    public void receivesAFile() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        try (FileProxy proxy = new FileProxy(5190)) {
            IcqAccount account = online();
            app.activity.get().openChat(account.findContact("222222"), false);
            ICQChatActivity chat = app.follow(ICQChatActivity.class);
            byte[] content = new byte[300 * 1024];
            new java.util.Random(7).nextBytes(content);
            boolean[] taken = new boolean[1];
            Thread peer = offered(chat, taken, content);
            chat.findViewById(R.id.file_transfer_recv_accept).performClick();
            java.io.File received = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                    "MobileAgent/ReceivedFiles/2_111111/222222/photo.txt");
            // while it comes, the chat offers only to cancel it, and once it is whole only to open it
            // (the app reads a large file slowly: Bob's client waits until it has it all)
            java.util.List<Integer> open = java.util.List.of(R.id.file_transfer_recv_open_yes, R.id.file_transfer_recv_open_no);
            assertEquals(java.util.List.of(java.util.List.of(R.id.file_transfer_recv_cancel), open),
                    app.watch(() -> MrimJobsTest.fileButtons(chat), () -> !peer.isAlive() && open.equals(MrimJobsTest.fileButtons(chat)), 60000));
            assertTrue(taken[0] && account.isOnline());
            assertTrue(java.util.Arrays.equals(content, java.nio.file.Files.readAllBytes(received.toPath())));
        }
    }

    @Test
    public void asksForAuthorisation() throws Exception {
        server.user("333333").authorisation = true;
        IcqAccount account = online();
        addCarol();
        assertTrue(app.runUntil(() -> server.user("333333").asked.contains("111111")
                && account.findContact("333333") != null, 5000));
        assertTrue(account.findContact("333333").isUnauthorized());
        server.grantAuthorisation("333333", "111111");
        assertTrue(app.runUntil(() -> !account.findContact("333333").isUnauthorized(), 5000));
    }

    @Test
    public void grantsAnAuthorisationRequest() throws Exception {
        online();
        server.askAuthorisation("333333", "111111", "Please add me");
        assertTrue(app.runUntil(() -> AppHost.dialogShown("333333"), 5000));
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> server.user("111111").granted.contains("333333"), 5000));
    }

    static byte[] png(int color) {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    static android.graphics.Bitmap shownPicture(android.app.Activity activity, int id) {
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) activity.findViewById(id)).getDrawable();
        return shown instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() : null;
    }

    @Test
    public void showsContactsPictures() throws Exception {
        mrim.addUser("bob@mail.ru", "pass", "Bob");
        mrim.addContact("alice@mail.ru", "bob@mail.ru", "Bob");
        try (AvatarServer pictures = new AvatarServer(80)) {
            pictures.put("bob@mail.ru", png(android.graphics.Color.RED));
            pictures.put("222222", png(android.graphics.Color.BLUE));
            IcqAccount account = online();
            MrimAccount mail = (MrimAccount) im.findContact(1, "alice@mail.ru");
            contactList().getView().findViewById(R.id.contact_list_show_photo).performClick();
            AppHost.idle();
            assertTrue(app.runUntil(() -> mail.findContact("bob@mail.ru").getAvatar() != null
                    && account.findContact("222222").getAvatar() != null, 10000));
            ContactListFragment.showContactMenu(contactList(), mail.findContact("bob@mail.ru"));
            AppHost.choose(R.string.contact_list_contact_details);
            agent.mail.instantmessanger.mrim.activities.MrimAnketa profile = app.follow(agent.mail.instantmessanger.mrim.activities.MrimAnketa.class);
            assertTrue(app.runUntil(() -> shownPicture(profile, R.id.mrim_contact_info_avatar) != null, 10000));
            ContactListFragment.showContactMenu(contactList(), account.findContact("222222"));
            AppHost.choose(R.string.contact_list_contact_details);
            ICQUserInfoForm info = app.follow(ICQUserInfoForm.class);
            assertTrue(app.runUntil(() -> shownPicture(info, R.id.icq_contact_info_avatar) != null, 10000));
        }
    }
}
