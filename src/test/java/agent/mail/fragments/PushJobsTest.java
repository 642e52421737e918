package agent.mail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agent.mail.AppHost;
import agent.mail.AppRunner;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;
import agent.mail.instantmessanger.mrim.activities.preferences.MainPreferencesActivity;

import android.preference.CheckBoxPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import mail.MailServer;
import mrim.MrimServer;
import web.PushSettingsServer;

/**
 * Push through Google's C2DM (played by AppHost) for an MRIM account: the registration, IM and mail
 * pushes, against the MRIM, mail and push-settings stand-ins.
 */
@RunWith(AppRunner.class)
public class PushJobsTest {

    MrimServer mrim;
    MailServer mail;
    PushSettingsServer settings;
    AppHost app;
    IMService im;

    @Before
    public void start() throws Exception {
        mrim = new MrimServer(2042);
        mrim.addUser("alice@mail.ru", "secret", "Alice");
        mrim.addUser("bob@mail.ru", "pass", "Bob");
        mrim.addContact("alice@mail.ru", "bob@mail.ru", "Bob");
        mail = new MailServer(2041);
        mail.addBox("alice@mail.ru", "secret");
        settings = new PushSettingsServer(443);
        app = AppHost.launch();
        im = app.service.get();
    }

    @After
    public void stop() throws Exception {
        try {
            app.close();
        } finally {
            mrim.close();
            mail.close();
            settings.close();
        }
    }

    MrimAccount online() throws Exception {
        MrimAccount account = (MrimAccount) im.createAccount(1, "alice@mail.ru", "secret", true);
        app.open();
        account.setProtocolState(2);
        account.connect();
        assertTrue(app.runUntil(account::isOnline, 10000));
        return account;
    }

    /** Clicks the push check box of the settings, as the user does. */
    static void clickPush(MainPreferencesActivity preferences) {
        ReflectionHelpers.callInstanceMethod(preferences.findPreference("preference_push"), "onClick");
        AppHost.idle();
    }

    @Test
    public void registersFromTheSettings() throws Exception {
        online();
        MainPreferencesActivity preferences = org.robolectric.Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
        CheckBoxPreference push = (CheckBoxPreference) preferences.findPreference("preference_push");
        assertTrue(push.isChecked()); // C2DM was asked at the first start
        clickPush(preferences);
        assertTrue(app.runUntil(() -> !push.isChecked() && "".equals(mrim.user("alice@mail.ru").push), 10000));
        clickPush(preferences);
        assertTrue(app.runUntil(() -> push.isChecked() && ("android:" + AppHost.registrationId).equals(mrim.user("alice@mail.ru").push)
                && settings.registered(AppHost.registrationId), 10000));
    }

    /** Online, with push registered at the push-settings server, then the screen stays off until the app leaves MRIM to push. */
    MrimAccount offlineWithPush() throws Exception {
        MrimAccount account = (MrimAccount) im.findContact(1, "alice@mail.ru");
        assertTrue(app.runUntil(() -> settings.registered(AppHost.registrationId) && account.mailAuthorized, 10000));
        // the screen goes off: Android stops the activity shown
        app.activity.pause().stop();
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        assertTrue(app.runUntil(() -> !account.isOnline(), 5000));
        return account;
    }

    @Test
    public void opensTheChatOfAnImPush() throws Exception {
        MrimAccount account = online();
        offlineWithPush();
        mrim.send("bob@mail.ru", "alice@mail.ru", "Ferry leaves at 7, pier 3");
        AppHost.push("event", "1", "account", "alice@mail.ru", "sender", "bob@mail.ru", "text", "Ferry leaves at 7, pier 3",
                "uts", Long.toString(System.currentTimeMillis() / 1000), "counter", "1");
        // the notification names the contact as the list does
        assertTrue(app.runUntil(() -> AppHost.notification(1) != null && String.valueOf(AppHost.notification(1).tickerText).startsWith("Bob:"), 5000));
        app.open(AppHost.notification(1));
        // its tap opens the chat with the contact who sent it, and the message is there once the app is back online
        agent.mail.instantmessanger.mrim.activities.MrimChatActivity chat = app.follow(agent.mail.instantmessanger.mrim.activities.MrimChatActivity.class);
        assertEquals("alice@mail.ru", chat.getIntent().getStringExtra("profileid"));
        assertEquals("bob@mail.ru", chat.getIntent().getStringExtra("contactid"));
        assertEquals(null, account.findByKey("Bob"));
        assertTrue(app.runUntil(() -> account.isOnline() && AppHost.shows(chat, "Ferry leaves at 7, pier 3"), 10000));
    }

    @Test
    public void opensTheMailOfAPushAfterARestart() throws Exception {
        online();
        app.close();
        app = AppHost.launch();
        im = app.service.get();
        // the mail page has not been shown since the start
        opensTheMailOfAPush();
    }

    @Test
    public void opensTheMailOfAPushOnTheMailPage() throws Exception {
        online();
        ContactsListFragmentActivity shown = app.activity.get();
        // the mail service takes the new account, as the accounts screen tells it, and its page is shown
        MailJobsTest.accountsChanged(app);
        AppHost.idle();
        shown.onTabSelected(shown.pagerAdapter.getCount() - 1);
        AppHost.idle();
        opensTheMailOfAPush();
    }

    @Test
    public void opensTheMailOfAPushAfterAnAccountChange() throws Exception {
        MrimAccount account = online();
        java.util.Vector before = app.mail.get().getAccounts();
        editPassword(account, "secret").finish();
        // the mail service has taken the changed accounts
        assertTrue(app.runUntil(() -> app.mail.get().getAccounts() != before, 5000));
        opensTheMailOfAPush();
    }

    /** The account's settings, where the user sets its password anew. */
    AccountManagementActivity editPassword(MrimAccount account, String password) throws Exception {
        app.activity.get().openAccountSettings(account);
        return newPassword(app, password);
    }

    /** The account's edit dialog, open: the user types the password and taps OK. */
    static AccountManagementActivity newPassword(AppHost app, String password) throws Exception {
        AccountManagementActivity accounts = app.follow(AccountManagementActivity.class);
        ((android.widget.EditText) AppHost.dialog().findViewById(R.id.add_password_edit)).setText(password);
        AppHost.clickPositive();
        return accounts;
    }

    /** A mail push while the app has left MRIM to push: its notification's tap opens the mail, which is then read. */
    void opensTheMailOfAPush() throws Exception {
        MailServer.Message lunch = mail.deliver("alice@mail.ru", MailServer.INBOX, "bob@mail.ru", "Lunch", "Lunch at noon?");
        offlineWithPush();
        AppHost.push("event", "4", "account", "alice@mail.ru", "sender", "bob@mail.ru", "text", "Lunch", "id", lunch.uid,
                "uts", Long.toString(System.currentTimeMillis() / 1000), "counter", "1");
        assertTrue(app.runUntil(() -> AppHost.notification(4) != null, 5000));
        app.open(AppHost.notification(4));
        assertTrue(app.runUntil(() -> AppHost.shows(app.activity.get(), "Lunch at noon?") && lunch.read, 10000));
        // the mail alone is on show on its page: nothing that it replaced shows under it
        android.view.ViewGroup pager = app.activity.get().pager;
        int shown = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown += pager.getChildAt(i).getVisibility() == android.view.View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        assertTrue(app.runUntil(() -> {
            synchronized (settings.posts) {
                return settings.posts.stream().anyMatch(post -> post.get("params").contains("\"settings\":{\"count\":\"0\"}"));
            }
        }, 10000));
    }

    @Test
    public void keepsAnEditedAccount() throws Exception {
        MrimAccount account = online();
        editPassword(account, "sesame");
        assertEquals("sesame", account.getStatusText());
        app.close();
        app = AppHost.launch();
        im = app.service.get();
        assertEquals("sesame", im.findContact(1, "alice@mail.ru").getStatusText());
    }
}
