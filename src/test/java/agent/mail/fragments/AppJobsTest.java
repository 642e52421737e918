package agent.mail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agent.mail.AppHost;
import agent.mail.AppRunner;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.activities.MrimChatActivity;
import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;
import agent.mail.instantmessanger.welcomescreen.WelcomeScreenNewFeatures;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mrim.MrimServer;

/** The jobs of the app itself: what's new, accounts, quitting. */
@RunWith(AppRunner.class)
public class AppJobsTest {

    AppHost app;

    @Before
    public void start() throws Exception {
        app = AppHost.launch();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void showsWhatIsNewOnce() throws Exception {
        WelcomeScreenNewFeatures welcome = app.follow(WelcomeScreenNewFeatures.class);
        Button action = (Button) welcome.findViewById(R.id.action_button);
        String done = welcome.getString(R.string.done_label);
        for (int page = 0; page < 5 && !done.contentEquals(action.getText()); page++) {
            action.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(done, action.getText().toString());
        action.performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(!WelcomeScreenNewFeatures.isFeatureScreenNeeded(
                android.preference.PreferenceManager.getDefaultSharedPreferences(welcome)));
    }

    @Test
    public void addsAnAccountFromTheFirstScreen() throws Exception {
        app.activity.get().findViewById(R.id.start_settings).performClick();
        AccountManagementActivity accounts = app.follow(AccountManagementActivity.class);
        AppHost.choose(1);
        ((EditText) AppHost.dialog().findViewById(R.id.add_login_edit)).setText("alice");
        ((EditText) AppHost.dialog().findViewById(R.id.add_password_edit)).setText("secret");
        AppHost.clickPositive();
        IMService im = app.service.get();
        assertNotNull(im.findContact(1, "alice@mail.ru"));
        assertEquals("secret", im.findContact(1, "alice@mail.ru").getStatusText());
    }

    @Test
    public void quitsFromTheMenu() throws Exception {
        ContactListFragment contactList = (ContactListFragment) app.activity.get().getCurrentFragment();
        contactList.createDialog(13);
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> app.activity.get().isFinishing(), 10000));
        assertTrue(!app.service.get().isServiceRunning());
    }

    @Test
    public void closesTheNotImplementedScreenWithBack() {
        agent.mail.instantmessanger.activities.main.NotImplementedActivity screen =
                org.robolectric.Robolectric.buildActivity(agent.mail.instantmessanger.activities.main.NotImplementedActivity.class).setup().get();
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsAbout() throws Exception {
        ContactListFragment contactList = (ContactListFragment) app.activity.get().getCurrentFragment();
        contactList.createDialog(31);
        String name = app.activity.get().getString(R.string.about_dialog_app_name);
        assertTrue(AppHost.visibleTexts(AppHost.dialog().getWindow().getDecorView()).contains(name));
    }

    /** On a phone of 360 by 740 dp the user goes by touch from the first screen to a chat, through each control's window. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goesByTouchFromTheFirstScreenToAChat() throws Exception {
        MrimServer server = new MrimServer(2042);
        try {
            server.addUser("alice@mail.ru", "secret", "Alice");
            server.addUser("bob@mail.ru", "pass", "Bob");
            server.addContact("alice@mail.ru", "bob@mail.ru", "Bob");
            AppHost.touch(app.activity.get().findViewById(R.id.start_settings));
            app.follow(AccountManagementActivity.class);
            AppHost.touch(AppHost.dialog().getListView().getChildAt(0));
            AlertDialog account = AppHost.dialog();
            AppHost.touch(account.findViewById(R.id.add_login_edit));
            ((EditText) account.findViewById(R.id.add_login_edit)).setText("alice");
            AppHost.touch(account.findViewById(R.id.add_password_edit));
            ((EditText) account.findViewById(R.id.add_password_edit)).setText("secret");
            AppHost.touch(account.findViewById(R.id.add_connect_at_startup));
            AppHost.touch(account.getButton(AlertDialog.BUTTON_POSITIVE));
            AppHost.touch(AppHost.dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
            app.open();
            MrimAccount alice = (MrimAccount) app.service.get().findContact(1, "alice@mail.ru");
            MrimContact2 bob = alice.findContact("bob@mail.ru");
            assertTrue(app.runUntil(() -> alice.isOnline() && app.shownItems().contains(bob), 10000));
            AppHost.touch(app.activity.get().findViewById(R.id.contact_list_show_quick_pannel));
            AppHost.touch(app.activity.get().findViewById(R.id.contact_list_open_search_pannel));
            AppHost.touch(app.activity.get().findViewById(R.id.bottom_panel_search_close));
            android.widget.ListView contacts = (android.widget.ListView) app.activity.get().findViewById(R.id.contact_list_list_view);
            AppHost.touch(contacts.getChildAt(app.shownItems().indexOf(bob)));
            MrimChatActivity chat = app.follow(MrimChatActivity.class);
            AppHost.touch(chat.findViewById(R.id.edittext_message));
            ((EditText) chat.findViewById(R.id.edittext_message)).setText("Hi Bob");
            AppHost.touch(chat.findViewById(R.id.button_send_message));
            assertTrue(app.runUntil(() -> server.offlineMessages("bob@mail.ru").contains("Hi Bob"), 5000));
            assertTrue(AppHost.shows(chat, "Hi Bob"));
            assertTrue(alice.isOnline());
        } finally {
            server.close();
        }
    }
}
