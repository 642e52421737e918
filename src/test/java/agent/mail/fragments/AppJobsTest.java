package agent.mail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agent.mail.AppHost;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;
import agent.mail.instantmessanger.welcomescreen.WelcomeScreenNewFeatures;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the app itself: what's new, accounts, quitting. */
@RunWith(RobolectricTestRunner.class)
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
    public void showsAbout() throws Exception {
        ContactListFragment contactList = (ContactListFragment) app.activity.get().getCurrentFragment();
        contactList.createDialog(31);
        String name = app.activity.get().getString(R.string.about_dialog_app_name);
        assertTrue(AppHost.visibleTexts(AppHost.dialog().getWindow().getDecorView()).contains(name));
    }
}
