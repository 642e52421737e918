package agent.mail.instantmessanger.mrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agent.mail.AppHost;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.mrim.activities.MrimChatActivity;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mrim.MrimServer;

/** The MRIM jobs, against the MRIM stand-in on mrim.mail.ru:2042. */
@RunWith(RobolectricTestRunner.class)
public class MrimJobsTest {

    MrimServer server;
    AppHost app;
    IMService im;

    @Before
    public void start() throws Exception {
        server = new MrimServer(2042);
        server.addUser("alice@mail.ru", "secret", "Alice");
        server.addUser("bob@mail.ru", "pass", "Bob");
        server.addContact("alice@mail.ru", "bob@mail.ru", "Bob");
        app = AppHost.launch();
        im = app.service.get();
    }

    @After
    public void stop() throws Exception {
        server.close();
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

    @Test
    public void logsInAndShowsTheRoster() throws Exception {
        MrimAccount account = online();
        MrimContact2 bob = account.findContact("bob@mail.ru");
        assertTrue(app.runUntil(() -> app.shownItems().contains(bob), 5000));
        assertEquals("Bob", bob.getTitle());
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
}
