/*
 * Shows the folder list of the account chosen in a mailbox manager and reacts to bottom bar
 * buttons, the search key and manager results. attachManager registers the fragment as a manager
 * callback, settles on an account and calls listAccount, which either starts a fetch or, while
 * hidden, sets pendingRefresh so show2 starts it later. The request id of each fetch is kept in
 * currentFolderId, and onList accepts only the matching reply. Folder taps go to
 * FolderItemClickListener and search input to FindCallback, both reaching back through package
 * fields.
 */
package agent.mail.fragments.compose;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.mailbox.BottomBar;
import agent.mail.mailbox.BottomBarListener;
import agent.mail.mailbox.IntPair;
import agent.mail.mailbox.MailBoxManager;
import agent.mail.mailbox.MailMessage2;
import agent.mail.mailbox.MailboxCache;
import agent.mail.mailbox.MailboxListAdapter;
import agent.mail.mailbox.MailboxListener;
import agent.mail.mailbox.MailboxSummary;
import agent.mail.mailbox.request.Credentials;
import agent.mail.util.Dialogs;
import agent.mail.util.c2dm.PushManager;
import agent.mail.util.c2dm.PushNotificationTracker;
import agent.mail.util.c2dm.PushRequest;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

public class FolderListFragment extends BaseMailFragment implements MailboxListener, BottomBarListener {

    private int initialMode;
    /**
     * Set by show2 and cleared by hide; decides whether listAccount fetches at once or leaves the
     * fetch to show2.
     */
    private boolean isResumed;
    /**
     * Set when a fetch is deferred or onJson reports changed flags; show2 clears it and fetches.
     */
    private boolean pendingRefresh;
    private ListView listView;
    MailboxListAdapter folderAdapter;
    /**
     * Id returned by the latest startFetchTask; onList drops replies with any other id, so an
     * older fetch cannot overwrite a newer listing.
     */
    private int currentFolderId;
    private Credentials currentProfile;
    BottomBar bottomBar;

    private AdapterView.OnItemClickListener itemClickListener = new FolderItemClickListener(this);

    public FolderListFragment(int mode) {
        initialMode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    final void handlePendingNotification() {
        Dialogs.showInputDialog(activity, R.string.find, getString(R.string.mailbox_find), null, new FindCallback(this));
    }

    @Override
    protected final void attachManager() {
        super.attachManager();
        // Without a bound manager there is nothing to list; onDestroy checks the same condition
        // before removing the callback.
        if ((!bound) || (boxManager == null)) return;

        currentProfile = boxManager.getAccount();
        boxManager.addCallback(this);

        // A login left in ContactsListFragmentActivity.currentText selects the matching type 1
        // account from the IM service, rebuilt from its login and status text; the value is
        // cleared whether or not a match was found, so it applies once.
        if (ContactsListFragmentActivity.currentText != null) {
            ArrayList contacts = AgentRuntime.imService.getAccountsOfType(1);
            for (Object temp : contacts) {
                MrimAccount contact = (MrimAccount) temp;
                if (ContactsListFragmentActivity.currentText.equals(contact.getLogin())) {
                    currentProfile = new Credentials(contact.getLogin(), contact.getStatusText());
                    boxManager.switchAccount(currentProfile);
                    refreshTitle();

                    break;
                }
            }
            ContactsListFragmentActivity.currentText = null;
        }
        listAccount();
    }

    /** Takes the manager's account, or its first when none is chosen, and lists its folders. */
    private void listAccount() {
        Vector accounts = boxManager.getAccounts();
        // Example: with accounts [A, B] and no current profile, A becomes the manager's account
        // and the title is refreshed.
        if ((currentProfile == null) && (accounts.size() > 0)) {
            currentProfile = (Credentials) accounts.elementAt(0);
            boxManager.switchAccount(currentProfile);
            refreshTitle();
        }

        if (accounts.size() == 1) { // a single account: the first button is left out
            IntPair[] buttons = BottomBar.getButtonsCopy(BottomBar.ButtonsFolderList);
            buttons[0] = null;
            bottomBar.set(buttons, this);
        } else
            bottomBar.set(BottomBar.ButtonsFolderList, this);

        // While hidden the fetch waits for show2; when resumed it starts now and its id is
        // recorded for onList.
        if (!isResumed) pendingRefresh = true;
        if (isResumed) {
            currentFolderId = boxManager.startFetchTask();
        }
    }

    @Override
    protected final void onDisconnected() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v;
        if (themeId == 1)
            v = inflater.inflate(R.layout.mailbox_folderlist_dark_theme, container, false);
        else
            v = inflater.inflate(R.layout.mailbox_folderlist, container, false);

        bottomBar = (BottomBar) v.findViewById(R.id.bottom_bar);
        // The bar starts with no buttons; listAccount fills it once a manager is attached.
        bottomBar.set(null, this);

        listView = (ListView) v.findViewById(R.id.content_view);
        folderAdapter = new MailboxListAdapter(mailbox);
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(itemClickListener);

        return v;
    }

    public void onDestroy() {
        if ((bound) && (boxManager != null)) {
            boxManager.removeCallback(this);
        }
        super.onDestroy();
    }

    public final void onList(Credentials account, int requestId, Vector entries) {
        if (requestId == currentFolderId) {
            if (bound && boxManager != null) {
                if (boxManager.c2dmNotifier != null) {
                    // When the manager has a push notifier, a reply to the current fetch removes
                    // this login's key from it and sends a push count request with the account's
                    // login and password before the entries are shown.
                    boxManager.c2dmNotifier = PushNotificationTracker.removeKey(boxManager.c2dmNotifier, account.getLogin());
                    PushManager.pushCount(new PushRequest(account.getLogin(), account.getPassword()));
                }
            }
            folderAdapter.setItems(entries);
            folderAdapter.notifyDataSetInvalidated();
        }
    }

    public final void onListPage(int accountId, Vector hashes, int taskId) {
    }

    public final void onMessage(int errorCode, MailMessage2 item) {
    }

    public final void onSecurityImage(int accountId, String from, String subject) {
    }

    public final void onImage(int accountId, Bitmap image) {
    }

    public final void onAddressBook(int accountId, Vector items) {
    }

    public final void onAddressBookChanged(Vector hashes) {
    }


    public final void onRefresh() {
    }

    public final void onJson(int messageId, JSONObject newFlags) {
        // Changed flags do not refetch at once; the list is fetched again on the next show2.
        pendingRefresh = true;
    }

    public final void onSuccess(int accountId) {
    }

    public final void onFailure(String message) {
    }


    public final void onCancel(int status) {
    }

    public final void onError(int errorCode) {
    }

    public final void onFile(File item) {
    }

    public final void onProgress(int operation, int progress) {
    }


    public final void onItemClick(int id) {
        // Buttons are ignored while no account is chosen. Ids 1 to 3 open message creation, the
        // profile list and the search dialog; 5 clears the cache and starts a fresh fetch; other
        // ids do nothing.
        if ((boxManager == null) || (boxManager.getAccount() == null)) return;
        switch (id) {
            case 1:
                switchTo(new MailboxCreateNewFragment(1, null));
                break;
            case 2:
                switchTo(new ProfileListFragment());
                break;
            case 3:
                handlePendingNotification();
                break;
            case 5:
                if (boxManager != null) {
                    MailboxCache.clearCache(boxManager);
                    currentFolderId = boxManager.startFetchTask();
                }
                break;
        }
    }

    public final void onListRange(int accountId, Vector hashes, int start, int total) {
    }

    public final boolean consumeKey(int code, boolean fromURI) {
        switch (code) {
            case KeyEvent.KEYCODE_SEARCH:
                // With a non-null intent from buildIntent the search key is left unconsumed;
                // otherwise it opens the search dialog like button 3 and is consumed.
                if (buildIntent() != null) return false;
                onItemClick(3);
                return true;
        }

        return super.consumeKey(code, fromURI);
    }

    public final void onResult(MailBoxManager manager, int requestId, Object data) {
        // For request 5, a summary without a subject opens the listing of its id, titled from the
        // manager's message with that id; one with a subject shows that subject in a message
        // dialog. Every result still reaches the base class.
        if (requestId == 5) {
            MailboxSummary sum = (MailboxSummary) data;
            if (sum.subject == null) {
                switchTo(new MailboxListFragment(sum.id, manager.getMessage(sum.id).getSubject()));
            } else
                Dialogs.showMessageDialog(activity, sum.subject, null);
        }
        super.onResult(manager, requestId, data);
    }

    @Override
    public final void show2() {
        super.show2();
        // A deferred fetch runs once here, and isResumed is set afterwards so later listAccount
        // calls fetch immediately.
        if ((boxManager != null) && (pendingRefresh)) {
            pendingRefresh = false;
            currentFolderId = boxManager.startFetchTask();
        }

        isResumed = true;
    }

    @Override
    public final void hide() {
        isResumed = false;
        super.hide();
    }

    public final void onProfilesChanged() { // the accounts were loaded anew: none is chosen
        // The manager's account may be null here, in which case listAccount falls back to the
        // first account.
        currentProfile = boxManager.getAccount();
        listAccount();
    }

}
