package agent.mail.fragments;

import static org.junit.Assert.assertTrue;

import agent.mail.AppHost;
import agent.mail.fragments.compose.FolderListFragment;
import agent.mail.instantmessanger.IMService;
import agent.mail.mailbox.listing.MailboxEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mail.MailServer;

/** The mailbox jobs, through the mail tab, against the mail stand-in on port 2041. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    MailServer server;
    MailServer.Box box;
    AppHost app;
    IMService im;

    @Before
    public void start() throws Exception {
        server = new MailServer(2041);
        box = server.addBox("alice@mail.ru", "secret");
        server.deliver("alice@mail.ru", MailServer.INBOX, "bob@mail.ru", "Lunch", "Lunch at noon?");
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
        im.createAccount(1, "alice@mail.ru", "secret", true);
        app.open();
        ContactsListFragmentActivity activity = app.activity.get();
        activity.pager.setCurrentItem(activity.pagerAdapter.getCount() - 1);
        AppHost.idle();
        return (FolderListFragment) activity.getCurrentFragment();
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
}
