package agent.mail.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agent.mail.AppHost;
import agent.mail.AppRunner;
import agent.mail.Prosody;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.jabber.JabberAccount;
import agent.mail.instantmessanger.jabber.JabberChatActivity;
import agent.mail.instantmessanger.jabber.JabberChatHistory;
import agent.mail.instantmessanger.jabber.JabberContactEntry;
import agent.mail.instantmessanger.jabber.JabberVCardActivity;
import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import web.VkSignInServer;

/**
 * The Jabber jobs of Odnoklassniki and VKontakte accounts added in the account wizard, through the
 * contact-list screen, against Debian's prosody on port 5222 (odnoklassniki.ru, vk.com) and the VK
 * sign-in stand-in on api.vkontakte.ru.
 */
@RunWith(AppRunner.class)
public class JabberJobsTest {

    static final int ODNOKLASSNIKI = 4, VKONTAKTE = 5;

    Prosody server;
    VkSignInServer vk;
    /** The other people: Bob on Odnoklassniki, Boris (id2002) on VKontakte. */
    Prosody.Peer bob, boris;
    AppHost app;
    IMService im;

    @Before
    public void start() throws Exception {
        server = new Prosody("olga.k@odnoklassniki.ru:secret", "bob@odnoklassniki.ru:pass", "id1001@vk.com:secret", "id2002@vk.com:pass");
        bob = befriend("olga.k@odnoklassniki.ru", "secret", "bob@odnoklassniki.ru", "pass", "Bob");
        boris = befriend("id1001@vk.com", "secret", "id2002@vk.com", "pass", "Boris");
        vk = new VkSignInServer(80);
        // the app's VkTokenAuth signs in as this application (the id and secret that its source carries)
        vk.application("YOUR_APP_ID", "YOUR_APP_SECRET");
        vk.account("olga@mail.ru", "secret", 1001);
        app = AppHost.launch();
        im = app.service.get();
    }

    @After
    public void stop() throws Exception {
        try {
            app.close();
        } finally {
            bob.close();
            boris.close();
            vk.close();
            server.close();
        }
    }

    /** Puts the friend into the owner's roster with a mutual subscription; the friend stays online. */
    static Prosody.Peer befriend(String owner, String ownerPassword, String friend, String friendPassword, String name) throws Exception {
        try (Prosody.Peer me = new Prosody.Peer(owner, ownerPassword)) {
            me.send("<iq type='get' id='g'><query xmlns='jabber:iq:roster'/></iq>");
            me.await("id='g'");
            me.send("<iq type='set' id='r'><query xmlns='jabber:iq:roster'><item jid='" + friend + "' name='" + name + "'/></query></iq>");
            me.await("id='r'");
            me.send("<presence to='" + friend + "' type='subscribe'/>");
            Prosody.Peer other = new Prosody.Peer(friend, friendPassword);
            other.send("<presence/>");
            other.await("type='subscribe'");
            other.send("<presence to='" + owner + "' type='subscribed'/>");
            me.await("subscription='to'");
            return other;
        }
    }

    ContactListFragment contactList() {
        return (ContactListFragment) app.activity.get().getCurrentFragment();
    }

    /** Adds the account in the wizard (the first screen's settings), then sets it online: Main menu, Status. */
    JabberAccount addInWizard(int service, String login, String password) throws Exception {
        app.activity.get().findViewById(R.id.start_settings).performClick();
        AccountManagementActivity accounts = app.follow(AccountManagementActivity.class);
        AppHost.choose(service);
        ((EditText) AppHost.dialog().findViewById(R.id.add_login_edit)).setText(login);
        ((EditText) AppHost.dialog().findViewById(R.id.add_password_edit)).setText(password);
        AppHost.clickPositive();
        accounts.finish();
        app.open();
        JabberAccount account = (JabberAccount) im.getContacts().get(0);
        contactList().createDialog(20);
        AppHost.choose(0);
        AppHost.choose(2);
        return account;
    }

    JabberContactEntry online(int service, String login, String contact) throws Exception {
        JabberAccount account = addInWizard(service, login, "secret");
        assertTrue(app.runUntil(() -> account.findByKey(contact) != null, 10000));
        return (JabberContactEntry) account.findByKey(contact);
    }

    /** Logs in, shows the contact with its presence, and chats with it both ways. */
    void logsInAndChats(int service, String login, String contactId, String title, Prosody.Peer other) throws Exception {
        JabberContactEntry contact = online(service, login, contactId);
        assertEquals(title, contact.getTitle());
        assertTrue(app.runUntil(contact::isOnlineNow, 5000));
        assertTrue(app.runUntil(() -> app.shownItems().contains(contact), 5000));
        app.activity.get().openChat(contact, false);
        JabberChatActivity chat = app.follow(JabberChatActivity.class);
        ((EditText) chat.findViewById(R.id.edittext_message)).setText("Hi " + title);
        chat.findViewById(R.id.button_send_message).performClick();
        String to = other.await("Hi " + title + "</body>");
        String me = to.substring(to.lastIndexOf("from='", to.indexOf("Hi " + title)) + 6);
        other.send("<message to='" + me.substring(0, me.indexOf('/')) + "' type='chat'><body>Hi Olga</body></message>");
        assertTrue(app.runUntil(() -> AppHost.shows(chat, "Hi Olga"), 5000));
    }

    @Test
    public void logsInToOdnoklassnikiAndChats() throws Exception {
        logsInAndChats(ODNOKLASSNIKI, "olga.k", "bob@odnoklassniki.ru", "Bob", bob);
    }

    @Test
    public void logsInToVkontakteWithAnEmailAndChats() throws Exception {
        logsInAndChats(VKONTAKTE, "olga@mail.ru", "id2002@vk.com", "Boris", boris);
    }

    @Test
    public void keepsTheVkontakteIdAfterARestart() throws Exception {
        online(VKONTAKTE, "olga@mail.ru", "id2002@vk.com");
        contactList().createDialog(13);
        AppHost.clickPositive();
        assertTrue(app.runUntil(() -> app.activity.get().isFinishing(), 10000));
        app.close();
        // the sign-in service is down, and the account logs in with the id that it gave before
        vk.close();
        app = AppHost.launch();
        im = app.service.get();
        app.open();
        JabberAccount account = (JabberAccount) im.getContacts().get(0);
        contactList().createDialog(20);
        AppHost.choose(0);
        AppHost.choose(2);
        assertTrue(app.runUntil(() -> account.findByKey("id2002@vk.com") != null
                && ((JabberContactEntry) account.findByKey("id2002@vk.com")).isOnlineNow(), 10000));
    }

    @Test
    public void refusesAWrongVkontaktePassword() throws Exception {
        JabberAccount account = addInWizard(VKONTAKTE, "olga@mail.ru", "wrong");
        String text = app.activity.get().getString(R.string.contact_list_invalid_login);
        assertTrue(app.runUntil(() -> AppHost.dialogShown(text), 10000));
        assertFalse(account.isOnline());
    }

    @Test
    public void showsAContactsCard() throws Exception {
        bob.send("<iq type='set' id='v'><vCard xmlns='vcard-temp'><FN>Robert Builder</FN><ADR><LOCALITY>Springfield</LOCALITY></ADR></vCard></iq>");
        bob.await("id='v'");
        JabberContactEntry contact = online(ODNOKLASSNIKI, "olga.k", "bob@odnoklassniki.ru");
        ContactListFragment.showContactMenu(contactList(), contact);
        AppHost.choose(R.string.contact_list_contact_details);
        JabberVCardActivity card = app.follow(JabberVCardActivity.class);
        assertTrue(app.runUntil(() -> AppHost.shows(card, "Springfield"), 5000));
    }

    @Test
    public void keepsTheChatHistory() throws Exception {
        JabberContactEntry contact = online(VKONTAKTE, "olga@mail.ru", "id2002@vk.com");
        assertTrue(app.runUntil(contact::isOnlineNow, 5000));
        boris.send("<message to='id1001@vk.com' type='chat'><body>Remember this</body></message>");
        JabberAccount account = (JabberAccount) im.getContacts().get(0);
        assertTrue(app.runUntil(() -> im.createMessage(3, account.getLogin(), "id2002@vk.com") != null, 5000));
        ContactListFragment.showContactMenu(contactList(), contact);
        AppHost.choose(R.string.contact_list_history);
        JabberChatHistory history = app.follow(JabberChatHistory.class);
        assertTrue(app.runUntil(() -> AppHost.shows(history, "Remember this"), 5000));
    }
}
