/*
 * An Android service that sits between the mail screens and background mail requests. Each start
 * method creates a request and gives it the next id. It starts the request, records it in the task
 * list and returns the id at once. Results come back later through the MailRequestListener methods
 * here: each finished request is dropped from the task list by id and its result is forwarded to
 * every registered MailboxListener. Task, error and account events go separately, as numeric
 * codes, to MailboxCallback listeners. All of this shares the current account, the HTTP session
 * and the cached listings, profiles and address book, which switchAccount resets.
 */
package agent.mail.mailbox;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.IMNetworkStateReceiver;
import agent.mail.instantmessanger.PushMessage;
import agent.mail.instantmessanger.SettingsManager;
import agent.mail.mailbox.addressbook.AddressbookActivity;
import agent.mail.mailbox.addressbook.AddressbookLoader;
import agent.mail.mailbox.addressbook.AddressbookSaver;
import agent.mail.mailbox.attachment.AttachmentInfo;
import agent.mail.mailbox.attachment.AttachmentList;
import agent.mail.mailbox.listing.MailboxEntry;
import agent.mail.mailbox.request.Abortable;
import agent.mail.mailbox.request.AddressBookRequest;
import agent.mail.mailbox.remote.request.AttachmentRequest;
import agent.mail.mailbox.request.CheckNewMessagesTask;
import agent.mail.mailbox.request.CheckNewRequest;
import agent.mail.mailbox.request.Credentials;
import agent.mail.mailbox.request.FolderLoginRequest;
import agent.mail.mailbox.request.MailHttpClient;
import agent.mail.mailbox.request.MailRequestListener;
import agent.mail.mailbox.request.MoveMessageTask;
import agent.mail.mailbox.request.MoveMessageTask2;
import agent.mail.mailbox.request.ReadMessageRequest;
import agent.mail.mailbox.request.SaveImageRequest;
import agent.mail.mailbox.request.SearchTask;
import agent.mail.mailbox.request.SendMessageTask;
import agent.mail.mailbox.request.SpamReportTask;
import agent.mail.mailbox.tokens.JsonTokens;
import agent.mail.util.c2dm.PushNotificationTracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MailBoxManager extends Service implements MailRequestListener
{
  /**
   * MailboxCallback listeners; they get numeric event codes through notifyListeners, and
   * addListener keeps each object in here only once.
   */
  private Vector listeners = new Vector();
  /**
   * MailboxListener callbacks that receive typed results; addCallback does not check for
   * duplicates, so an object added twice is told twice.
   */
  private Vector callbacks = new Vector();
  /**
   * Ids gathered from list pages and ranges and toggled by setSessionFromMessage; switchAccount
   * clears it.
   */
  private MessageIdList contactCache;
  private Vector addressBook;
  private Vector profiles;
  /**
   * Next request id, starting at 1 and only ever incremented, so ids stay distinct across account
   * switches for the life of the service.
   */
  private int requestId = 1;
  /**
   * Abortable requests still in flight; they leave when their completion callback arrives or when
   * cancelPendingTasks aborts them all.
   */
  private Vector tasks = new Vector();
  /**
   * The last listing, from onList or setIds, which getMessageCountFor and getMessage search.
   */
  private Vector messages;
  private MailHttpClient session;
  private Credentials currentAccount;
  private JsonTokens settings;
  /**
   * MailboxSummary entries, each for a folder and account pair; onAccount adds or removes them and
   * startFolderLoginTask reuses them.
   */
  private Vector sessionStates = new Vector();
  private NotificationManager notificationManager;
  private final Binder binder = new MailboxBinder(this);
  private Vector accounts;
  public PushNotificationTracker c2dmNotifier;

  public final void addListener(MailboxCallback a)
  {
    // Compares by identity (==), not equals, so only the very same object counts as a duplicate.
    for (Iterator i = listeners.iterator(); i.hasNext();)
    {
      MailboxCallback p = (MailboxCallback) i.next();
      if (p == a)
        return;
    }
    listeners.add(a);
  }
    
  public final void removeListener(MailboxCallback a)
  {
    listeners.remove(a);
  }

  public final Credentials findAccount(String account)
  {
    if (account == null || accounts == null)
      return null;
    // Only the argument is lowercased, so a stored login with capitals never matches; for example
    // "User@x" finds "user@x" but not "User@x".
    String login = account.toLowerCase();
    for (Iterator i = accounts.iterator(); i.hasNext();)
    {
      Credentials c = (Credentials) i.next();
      String b = c.getLogin();
      if (b.equals(login))
        return c;
    }
    return null;
  }

  public final Vector getAccounts()
  {
    return accounts;
  }

  @Override
  public void onCreate()
  {
    // Without the shared runtime the service stops itself and leaves every field null.
    if (!AgentRuntime.isInitialized())
    {
      stopSelf();
      return;
    }
    contactCache = new MessageIdList();
    session = new MailHttpClient(this);
    session.reset();
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    accounts = new Vector();

    // The account list is copied from the IM service accounts of type 1, and the same is done
    // again in reloadProfiles.
    ArrayList<Account> list = (ArrayList<Account>) AgentRuntime.imService.getAccountsOfType(1);
    for (Account c : list)
    {
      Credentials endpoint = new Credentials(c.getLogin(), c.getStatusText());
      accounts.addElement(endpoint);
    }
    settings = new JsonTokens();
    
    // Publishes this instance globally; onDestroy clears it.
    AgentRuntime.mailBoxManager = this;
    
    super.onCreate();
  }

  public final void handleNewMail(PushMessage message)
  {
    // A push that carries a zero counter is ignored entirely.
    if (message.counter == 0)
      return;

    // Duplicate pushes are dropped; the key joins account and message id, for example
    // "a@b:mail:42", and is recorded with the timestamp.
    if (AgentRuntime.notifications.containsOrAdd(message.account + ":mail:" + message.messageId, message.timestamp))
      return;

    if (c2dmNotifier == null)
      c2dmNotifier = new PushNotificationTracker(); 

    // The tracker is updated before the preference checks, so the unread summary stays current
    // even when notifications are turned off.
    c2dmNotifier.handleMessage(message);

    SharedPreferences settings = AgentRuntime.prefs;
    
    if (!settings.getBoolean("email_notification", true))
      return;

    if (settings.getBoolean("preference_sounds_email", true))
      AgentRuntime.imService.playSoundRes(R.raw.new_mail);

    if (c2dmNotifier == null)
    {
      cancelNewMailNotification();
      return;
    }

    ArrayList strings = new ArrayList(2);

    // The summary is expected to fill two lines, used as title and text; the returned count
    // becomes the notification number.
    int fillSummary = c2dmNotifier.fillSummary(0, strings, false);
    if (strings.isEmpty())
    {
      // Nothing to show: the tracker is dropped, so the next push starts a fresh one, and the
      // notification is removed.
      c2dmNotifier = null;
      cancelNewMailNotification();
      return;
    }

    String tickerText = (String) strings.get(0) + "\n" + (String) strings.get(1);
    Notification notification = new Notification(R.drawable.notification_bar_new_mail, tickerText, System.currentTimeMillis());
    notification.number = fillSummary;
    notification.flags |= 0x10;

    if (settings.getBoolean("preference_light_notification", true))
      notification.flags |= 1;

    Intent intent = new Intent(this, ContactsListFragmentActivity.class);
    intent.putExtra("notification", 4);
    // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the extra is always the current
    // one.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    notification.setLatestEventInfo(this, (CharSequence) strings.get(0), (CharSequence) strings.get(1), pendingIntent);
    // Notification id 4 is the same id that cancelNewMailNotification removes.
    notificationManager.notify(4, notification);
  }
  
  private void reloadProfiles(Intent intent)
  {
    // Only intents that carry updateConfiguredProfiles=true rebuild the account list; null
    // intents, such as a sticky restart, change nothing.
    if (intent != null && intent.getBooleanExtra("updateConfiguredProfiles", false))
    {
      // Running requests belong to the old configuration, so they are aborted before the list is
      // replaced and the current account is cleared.
      cancelPendingTasks();
      accounts = new Vector();
      ArrayList<Account> contactList = (ArrayList<Account>) AgentRuntime.imService.getAccountsOfType(1);
      for (Iterator i = contactList.iterator(); i.hasNext(); )
      {
        Account contact = (Account) i.next();
        Credentials c = new Credentials(contact.getLogin(), contact.getStatusText());
        accounts.addElement(c);
      }
      currentAccount = null;
      for (Iterator i = callbacks.iterator(); i.hasNext();)
      {
        ((MailboxListener) i.next()).onProfilesChanged();
        Vector configured = accounts;
      }
    }
  }
  
  public final void cancelNewMailNotification()
  {
    // Removes the notification only while an account is selected.
    if (currentAccount != null)
      notificationManager.cancel(4);
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    reloadProfiles(intent);
    super.onStart(intent, startId);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    reloadProfiles(intent);
    // START_STICKY has the system restart the service, and it then passes a null intent, which
    // reloadProfiles ignores.
    return START_STICKY;
  }
  
  @Override
  public void onDestroy()
  {
    // Requests are aborted before the session they use is closed, and the global reference is
    // cleared after that.
    cancelPendingTasks();
    if (session != null)
      session.close();
    AgentRuntime.mailBoxManager = null;
    super.onDestroy();
  }
  
  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }
  
  public final void switchAccount(Credentials credentials)
  {
    // Caches are cleared in place, so any Vector handed out earlier through a getter is emptied
    // too; the new account is set last.
    cancelPendingTasks();
    session.reset();
    if (messages != null)
      messages.clear();
    if (profiles != null)
      profiles.clear();
    if (addressBook != null)
      addressBook.clear();
    if (contactCache != null)
      contactCache.clear();
    currentAccount = credentials;
  }

  @Override
  public final Credentials getAccount()
  {
    return currentAccount;
  }

  public final void addCallback(MailboxListener a)
  {
    callbacks.addElement(a);
  }
    
  public final void removeCallback(MailboxListener a)
  {
    callbacks.removeElement(a);
  }
    
  public final void cancelPendingTasks()
  {
    // Event 2 with null data marks a bulk cancel, unlike the per-task event 2 from
    // removeFinishedTask.
    notifyListeners(2, null);
    for (Iterator i = tasks.iterator(); i.hasNext(); )
    {
      Abortable a = (Abortable) i.next();
      a.cancel();
    }
    // Tasks cleared here are no longer found by removeFinishedTask if their callbacks still
    // arrive.
    tasks.clear();
  }
  
  @Override
  public final void onFinish()
  {
    notifyListeners(3, currentAccount);
  }

  @Override
  public final void onList(int requestId, Vector messages)
  {
    this.messages = messages;
    removeFinishedTask(requestId);
    for (Iterator i = callbacks.iterator(); i.hasNext();)
      ((MailboxListener) i.next()).onList(currentAccount, requestId, messages);
  }

  @Override
  public final void onListPage(int requestId, Vector messages, int selectedElement)
  {
    if (contactCache != null)
      contactCache.addIds(messages);
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
    {
      Credentials account = currentAccount;
      ((MailboxListener) iterator.next()).onListPage(requestId, messages, selectedElement);
    }
  }
  
  @Override
  public final void onFolder(int requestId, MailMessage2 message2)
  {
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
    {
      Credentials account = currentAccount;
      ((MailboxListener) iterator.next()).onMessage(requestId, message2);
    }
  }

  @Override
  public final void onError(int requestId, Exception error)
  {
    removeFinishedTask(requestId);
    for (Iterator i = callbacks.iterator(); i.hasNext();)
      ((MailboxListener) i.next()).onError(requestId);
    
    // IllegalArgumentException errors reach the MailboxListeners but not the MailboxCallback
    // listeners.
    if (error instanceof IllegalArgumentException)
      return;
    
    notifyListeners(4, error);
  }
  
  private void addTask(Abortable a)
  {
    // Listeners hear event 1 before the task joins the list.
    notifyListeners(1, a); 
    tasks.addElement(a);
  }

  public final int startFetchTask()
  {
    CheckNewRequest task = new CheckNewRequest(this);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  private int nextRequestId()
  {
    return requestId++;
  }
  
  private void removeFinishedTask(int requestId)
  {
    for (Iterator i = tasks.iterator(); i.hasNext();)
    {
      Abortable task = (Abortable) i.next();
      // Only the first task with a matching id is removed; an unknown id is a no-op.
      if (requestId == task.getRequestId())
      {
        notifyListeners(2, task);
        tasks.removeElement(task);
        // Leaving right after removeElement keeps the iterator from advancing over the changed
        // Vector, which would throw ConcurrentModificationException.
        break;
      }
    }
  }

  /**
   * Returns the request id, not a count; the count arrives later through a listener callback.
   */
  public final int getMessageCount(int folderId, long latestMessageId)
  {
    CheckNewMessagesTask task = new CheckNewMessagesTask(this, this, 50, folderId, null, latestMessageId);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  public final int startSearchTask(int folderId, String pattern)
  {
    SearchTask task = new SearchTask(this, this, 50, folderId, pattern);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  public final void setProfiles(Vector profiles)
  {
    this.profiles = profiles;
    for (Iterator i = callbacks.iterator(); i.hasNext();)
      ((MailboxListener) i.next()).onProfilesChanged();
  }
  
  public final int startReadMessageTask(String messageId)
  {
    ReadMessageRequest task = new ReadMessageRequest(this, messageId, true);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  public final int startFolderLoginTask(long folderId, String password)
  {
    MailboxSummary state = findSessionState(folderId);
    // An existing state is reused only when the same password was given before. Otherwise the
    // stale entry is dropped and a fresh one is built; it is not stored here, because onAccount
    // adds it once the reply comes.
    if (state == null || !password.equals(state.address))
    {
      if (state != null)
        sessionStates.remove(state);
      state = new MailboxSummary(folderId, password, currentAccount);
    }
    FolderLoginRequest task = new FolderLoginRequest(this, state);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  public final int startSendMessageTask(String receiver, String sender, String subject, String body, String attachment, String message, String poll, String pollFrom, String pollTo)
  {
    // The constructor takes body before subject and sender after subject, which differs from this
    // method's parameter order.
    SendMessageTask task = new SendMessageTask(this, receiver, body, subject, sender, attachment, message, poll, pollFrom, pollTo);
    task.setRequestId(nextRequestId());
    // This task is run with execute, not start, as are the move-messages and spam-report tasks.
    task.execute();
    addTask(task);
    return task.getRequestId();
  }

  @Override
  public final void onSecurityImage(int requestId, String filepath, String guid)
  {
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onSecurityImage(requestId, filepath, guid);
  }
  
  public final int startListTask()
  {
    SaveImageRequest task = new SaveImageRequest(this);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }
  
  @Override
  public final void onImage(int requestId, Bitmap bitmap)
  {
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onImage(requestId, bitmap);
  }

  public final int startSyncTask()
  {
    AddressBookRequest task = new AddressBookRequest(this, (byte) 0);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }
  
  private int startAddressBookTask()
  {
    AddressBookRequest task = new AddressBookRequest(this);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  @Override
  public final void onWarnings(int requestId, Vector warnings)
  {
    // The result is kept as the address book, saved in the background, and its time is recorded
    // for syncAddressBookIfDue.
    addressBook = warnings;
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onAddressBook(requestId, warnings);
    new AddressbookSaver(this).execute();
    SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
    sharedPreference.edit().putLong("last_addrbook_request", System.currentTimeMillis()).commit();
  }

  
  public final Vector getAddressBook()
  {
    return addressBook;
  }
  
  public final void notifyCallbacksRefresh()
  {
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onRefresh();
  }

  public final void setAddressBook(Vector addressBook)
  {
    // Unlike onWarnings, this neither saves the address book nor updates the last request time.
    this.addressBook = addressBook;
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onAddressBookChanged(addressBook);
  }

  public final void refreshAddressBook()
  {
    new AddressbookLoader(this).execute(new Void[0]);
  }

  public final MessageIdList getContactCache()
  {
    return contactCache;
  }

  public final void setSessionFromMessage(MailMessage a)
  {
    if (a == null)
      return;
    // Adds or removes the message uid so the id list follows the message's selection state.
    if (a.isSelected())
      contactCache.addId(a.getMessageUid());
    else
      contactCache.removeId(a.getMessageUid());
  }

  public final int startMoveTask(String messageId, long folderId)
  {
    // The number passed to MoveMessageTask selects the operation; these start methods differ only
    // in that code and in whether one id or an id list is given.
    MoveMessageTask task = new MoveMessageTask(this, 7, messageId, folderId);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  @Override
  public final void onJson(int requestId, JSONObject object)
  {
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onJson(requestId, object);
  }

  public final int startMarkReadTask(String messageId, long folderId)
  {
    MoveMessageTask task = new MoveMessageTask(this, 6, messageId, folderId);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  /** Marks a message read (markmessage 1) and gets its flags back. */
  public final int requestFlags(String messageId, long folderId)
  {
    // Builds the same task as startSetFlagTask(MailMessage): operation code 1 on a single id.
    MoveMessageTask task = new MoveMessageTask(this, 1, messageId, folderId);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  public final int startUnmarkTask(String messageId, long folderId)
  {
    MoveMessageTask task = new MoveMessageTask(this, 2, messageId, folderId);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  public final int startClearFlagTask(MessageIdList selectedIds, long folderId)
  {
    MoveMessageTask task = new MoveMessageTask(this, 2, selectedIds, folderId);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  public final int startSetFlagTask(MailMessage message, long folderId)
  {
    MoveMessageTask task = new MoveMessageTask(this, 1, message.getMessageUid(), folderId);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  public final int startSetFlagTask(MessageIdList selectedIds, long folderId)
  {
    MoveMessageTask task = new MoveMessageTask(this, 1, selectedIds, folderId);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }

  public final int startMoveMessagesTask(String account, long folderId)
  {
    MoveMessageTask2 task = new MoveMessageTask2(this, account, folderId);
    task.setRequestId(nextRequestId());
    task.execute();
    addTask(task);
    return task.getRequestId();
  }

  public final int startMoveMessagesTask(MessageIdList accounts, long folderId)
  {
    MoveMessageTask2 task = new MoveMessageTask2(this, accounts, folderId);
    task.setRequestId(nextRequestId());
    task.execute();
    addTask(task);
    return task.getRequestId();
  }

  @Override
  public final void onFailure(int requestId, String error)
  {
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onFailure(error);
  }

  @Override
  public final void onSuccess(int requestId)
  {
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onSuccess(requestId);
  }

  public final int startSpamReportTask(String account)
  {
    SpamReportTask task = new SpamReportTask(this, account, false);
    task.setRequestId(nextRequestId());
    task.execute(new Void[0]);
    addTask(task);
    return task.getRequestId();
  }

  public final int startSpamReportTask(MessageIdList accounts)
  {
    SpamReportTask task = new SpamReportTask(this, (MessageIdList) accounts, false);
    task.setRequestId(nextRequestId());
    task.execute(new Void[0]);
    addTask(task);
    return task.getRequestId();
  }


  @Override
  public final void onCancel(int requestId)
  {
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onCancel(requestId);
  }

  public final MailMessage findProfile(String login)
  {
    // Returns the profile whose uid equals the login, or null when no profiles are loaded.
    if (profiles == null || profiles.size() <= 0)
      return null;
    for (int i = 0; i < profiles.size(); i++)
    {
      MailMessage entry = (MailMessage) profiles.elementAt(i);
      if (entry.getMessageUid().equals(login))
        return (MailMessage) profiles.elementAt(i);
    }
    return null;
  }

  @Override
  public final void setIds(Vector messages)
  {
    this.messages = messages;
  }
  
  public final int getMessageCountFor(long folderId)
  {
    if (messages == null || messages.size() <= 0)
      return 0;
                
    for (Iterator iterator = messages.iterator(); iterator.hasNext();)
    {
      MailboxEntry entry = (MailboxEntry) iterator.next();
      // Returns the entry's size for the first entry whose id matches, or 0 when no entry matches
      // or no listing is loaded.
      if (entry.getMessageId() == folderId)
        return entry.getSize();
    }
    return 0;
  }

  public final MailboxEntry getMessage(long folderId)
  {
    if (messages == null || messages.size() <= 0)
      return null;
                
    for (Iterator iterator = messages.iterator(); iterator.hasNext();)
    {
      MailboxEntry entry = (MailboxEntry) iterator.next();
      if (entry.getMessageId() == folderId)
        return entry;
    }
    return null;
  }

  @Override
  public final DefaultHttpClient getHttpClient()
  {
    DefaultHttpClient client = null;
    if (session != null)
      client = session.getClient();
    // Every call reloads the stored secret for the current login and sets it as the session
    // cookie; with no session the client is null.
    if (currentAccount != null)
      session.setMpopCookie(SettingsManager.loadSecret(currentAccount.getLogin()));
    return client;
  }

  public final int startAttachmentTask(AttachmentInfo info, AttachmentList list, String path)
  {
    AttachmentRequest task = new AttachmentRequest(this, info, list, path);
    task.setRequestId(nextRequestId());
    task.start();
    addTask(task);
    return task.getRequestId();
  }
  
  @Override
  public final void onFile(int requestId, File file)
  {
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onFile(file);
  }
  
  @Override
  public final void onProgress(int requestId, int percents)
  {
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
      ((MailboxListener) iterator.next()).onProgress(requestId, percents);
  }
  
  public final Cookie getCookie()
  {
    return session != null ? session.getMpopCookie() : null;
  }
  
  public final String[] getProfileNames()
  {
    // Stays null, not an empty array, when no profiles are loaded.
    String[] names = null;
    if (profiles != null && profiles.size() > 0)
    {
      names = new String[profiles.size()];
      int i = 0;
      for (Iterator iterator = profiles.iterator(); iterator.hasNext();)
      {
        MailMessage p = (MailMessage) iterator.next();
        names[i++] = p.getMessageUid();
      }
    }
    return names;
  }

  @Override
  public final void onListRange(int requestId, Vector ids, int totalItems, int selectedId)
  {
    if (contactCache != null)
      contactCache.addIds(ids);
    removeFinishedTask(requestId);
    for (Iterator iterator = callbacks.iterator(); iterator.hasNext();)
    {
      Credentials account = currentAccount;
      ((MailboxListener) iterator.next()).onListRange(requestId, ids, totalItems, selectedId);
    }
  }

  public final JsonTokens getSettings()
  {
    return settings;
  }

  @Override
  public final void onStatus(String status)
  {
    // Status text is parsed into the token store, and the bounce, move and send token getters
    // below read from it.
    if (settings != null)
      settings.parseTokens(status);
  }

  @Override
  public final String getBounceSign()
  {
    return settings.getToken("form_sign_bouncemsg");
  }

  @Override
  public final String getBounceToken()
  {
    return settings.getToken("form_token_bouncemsg");
  }

  @Override
  public final String getFormSign()
  {
    return settings.getToken("form_sign_movemsg");
  }

  @Override
  public final String getFormToken()
  {
    return settings.getToken("form_token_movemsg");
  }

  @Override
  public final String getSendSign()
  {
    return settings.getSignSentMsgToken();
  }

  @Override
  public final String getSendToken()
  {
    return settings.getTokenSentMsg();
  }

  @Override
  public final Context getContext()
  {
    return this;
  }

  public final MailboxSummary findSessionState(long folder)
  {
    if (currentAccount != null)
    {
      for (Iterator i = sessionStates.iterator(); i.hasNext();)
      {
        MailboxSummary state = (MailboxSummary) i.next();
        // Matches both the folder id and the current account's login, so states from another
        // account are never returned.
        if (state.id == folder && currentAccount.getLogin().equals(state.folder.getLogin()))
          return state;
      }
    }
    return null;
  }
  
  public final void syncAddressBookIfDue()
  {
    long now = System.currentTimeMillis();
    SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(this);
    // On Wi-Fi the address book is always refreshed; otherwise only after more than 24 hours.
    if (IMNetworkStateReceiver.isWifiConnected())
    {
      AddressbookActivity.needsRefresh = true;
      startAddressBookTask();
    }
    else
    {
      long last =  sharePref.getLong("last_addrbook_request", 0);
      long diff = now - last;
      // 24 * 3600 * 1000 = 86,400,000 ms. A missing preference defaults to 0, so the first check
      // always fires; for example, last = now − 90,000,000 gives diff > limit, so a request
      // starts.
      if (diff > 24 * 3600 * 1000)
      {
        AddressbookActivity.needsRefresh = true;
        startAddressBookTask();
      }
    }
  }

  @Override
  public final void finish()
  {
    syncAddressBookIfDue();
  }

  @Override
  public final void onAccount(int requestId, MailboxSummary state)
  {
    removeFinishedTask(requestId);
    // A state with a null subject is kept for later reuse; otherwise it is dropped. Event 5 then
    // carries it.
    if (state.subject == null)
      sessionStates.add(state);
    else
      sessionStates.remove(state);
    notifyListeners(5, state);
  }
  
  private void notifyListeners(int id, Object data)
  {
    // a copy: a listener may leave (its fragment switched away) while it is told
    for (Iterator i = new Vector(listeners).iterator(); i.hasNext(); )
    {
      MailboxCallback a = (MailboxCallback) i.next();
      // Each listener gets this manager, the event code and its data.
      a.onResult(this, id, data);
    }
  }
  
  @Override
  public final void onEvent(int requestId, int id, Object anyState)
  {
    switch (id)
    {
    case 1:
      // Code 1 finishes the task and passes its state on as event 6; code 2 aborts all tasks;
      // other codes are ignored.
      removeFinishedTask(requestId);
      notifyListeners(6, anyState);
      break;
    case 2:
      cancelPendingTasks();
      break;
    default:
      break;
    }
  }
}
