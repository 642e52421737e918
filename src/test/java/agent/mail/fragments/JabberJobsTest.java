package agent.mail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agent.mail.AppHost;
import agent.mail.Prosody;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.jabber.JabberAccount;
import agent.mail.instantmessanger.jabber.JabberChatActivity;
import agent.mail.instantmessanger.jabber.JabberChatHistory;
import agent.mail.instantmessanger.jabber.JabberContactEntry;
import agent.mail.instantmessanger.jabber.JabberVCardActivity;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Jabber jobs, through the contact-list screen, against Debian's prosody on jabber.example:5222. */
@RunWith(RobolectricTestRunner.class)
public class JabberJobsTest {

    Prosody server;
    Prosody.Peer bob;
    AppHost app;
    IMService im;

    @Before
    public void start() throws Exception {
        server = new Prosody("alice:secret", "bob:pass");
        try (Prosody.Peer alice = new Prosody.Peer("alice", "secret")) {
            alice.send("<iq type='get' id='g'><query xmlns='jabber:iq:roster'/></iq>");
            alice.await("id='g'");
            alice.send("<iq type='set' id='r'><query xmlns='jabber:iq:roster'><item jid='bob@jabber.example' name='Bob'/></query></iq>");
            alice.await("id='r'");
            alice.send("<presence to='bob@jabber.example' type='subscribe'/>");
            bob = new Prosody.Peer("bob", "pass");
            bob.send("<presence/>");
            bob.await("type='subscribe'");
            bob.send("<presence to='alice@jabber.example' type='subscribed'/>");
            alice.await("subscription='to'");
        }
        app = AppHost.launch();
        im = app.service.get();
    }

    @After
    public void stop() throws Exception {
        try {
            app.close();
        } finally {
            bob.close();
            server.close();
        }
    }

    JabberAccount online() throws Exception {
        JabberAccount account = (JabberAccount) im.createAccount(3, "alice@jabber.example", "secret", true);
        app.open();
        account.setProtocolState(2);
        account.connect();
        assertTrue(app.runUntil(() -> account.findByKey("bob@jabber.example") != null, 10000));
        return account;
    }

    @Test
    public void logsInAndShowsTheRosterWithPresence() throws Exception {
        JabberAccount account = online();
        JabberContactEntry contact = (JabberContactEntry) account.findByKey("bob@jabber.example");
        assertEquals("Bob", contact.getTitle());
        assertTrue(app.runUntil(contact::isOnlineNow, 5000));
        assertTrue(app.runUntil(() -> app.shownItems().contains(contact), 5000));
    }

    @Test
    public void chatsWithAContact() throws Exception {
        JabberAccount account = online();
        app.activity.get().openChat((JabberContactEntry) account.findByKey("bob@jabber.example"), false);
        JabberChatActivity chat = app.follow(JabberChatActivity.class);
        ((EditText) chat.findViewById(R.id.edittext_message)).setText("Hi Bob");
        chat.findViewById(R.id.button_send_message).performClick();
        bob.await("Hi Bob</body>");
        bob.send("<message to='alice@jabber.example' type='chat'><body>Hi Alice</body></message>");
        assertTrue(app.runUntil(() -> AppHost.shows(chat, "Hi Alice"), 5000));
    }

    @Test
    public void showsAContactsCard() throws Exception {
        bob.send("<iq type='set' id='v'><vCard xmlns='vcard-temp'><FN>Robert Builder</FN><ADR><LOCALITY>Springfield</LOCALITY></ADR></vCard></iq>");
        bob.await("id='v'");
        JabberAccount account = online();
        ContactListFragment.showContactMenu((ContactListFragment) app.activity.get().getCurrentFragment(),
                account.findByKey("bob@jabber.example"));
        AppHost.choose(R.string.contact_list_contact_details);
        JabberVCardActivity card = app.follow(JabberVCardActivity.class);
        assertTrue(app.runUntil(() -> AppHost.shows(card, "Springfield"), 5000));
    }

    @Test
    public void keepsTheChatHistory() throws Exception {
        JabberAccount account = online();
        assertTrue(app.runUntil(((JabberContactEntry) account.findByKey("bob@jabber.example"))::isOnlineNow, 5000));
        bob.send("<message to='alice@jabber.example' type='chat'><body>Remember this</body></message>");
        assertTrue(app.runUntil(() -> im.createMessage(3, account.getLogin(), "bob@jabber.example") != null, 5000));
        ContactListFragment.showContactMenu((ContactListFragment) app.activity.get().getCurrentFragment(),
                account.findByKey("bob@jabber.example"));
        AppHost.choose(R.string.contact_list_history);
        JabberChatHistory history = app.follow(JabberChatHistory.class);
        assertTrue(app.runUntil(() -> AppHost.shows(history, "Remember this"), 5000));
    }
}
