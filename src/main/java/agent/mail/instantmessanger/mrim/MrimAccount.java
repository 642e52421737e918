/*
 * Holds one account on the mrim.mail.ru service: its login, password, status and saved extras. It
 * passes user actions to a MrimProtocol object and turns protocol callbacks into calls on the
 * shared AgentRuntime.imService. connect() creates the protocol and a KeepAliveTimer the first
 * time and reuses them afterwards. setProtocolState() is the single place where status changes,
 * and it also remembers the last real online status. Incoming messages and conference events are
 * attached to a chat node, which is found with createMessage or else created with
 * createChatMessage. writeBody/readAccount and writeHistory/readHistory write and read the same
 * fields in the same order, gated by stream version.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.AgentRuntime;
import agent.mail.AppStats;
import agent.mail.ProfileRef;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.HistoryRecord;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.KeepAliveTimer;
import agent.mail.instantmessanger.SettingsManager;
import agent.mail.instantmessanger.StatsSender;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.mrim.filetransfer.FileReceiver;
import agent.mail.instantmessanger.mrim.filetransfer.FileUtils;
import agent.mail.instantmessanger.mrim.filetransfer.FileSender;
import agent.mail.instantmessanger.mrim.status.StatusEntry;
import agent.mail.instantmessanger.mrim.status.StatusTable;
import agent.mail.instantmessanger.mrim.upload.UploadTask;
import agent.mail.instantmessanger.mrim.voicecalls.CallInfo;
import agent.mail.instantmessanger.search.SavedNameSearch;
import agent.mail.instantmessanger.transfer.ThumbnailTask;
import agent.mail.util.DataBuffer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;

public class MrimAccount extends Account
{
  /**
   * Created on the first connect() and kept afterwards, so it is null until then; most senders
   * below check for null and do nothing before it exists.
   */
  MrimProtocol protocol;
 
  private String statusText;
 
  /**
   * Current state code. It starts at 1, which getDescription shows as offline; 7 and 8 are the
   * connecting states.
   */
  private int status = 1;
  private String login;
  private String password;
  private String nickname;
  /**
   * Keep-alive timer created on the first connect(), stopped by setEnabled and resumed on server
   * event 100; isVisible reports whether it is active.
   */
  private KeepAliveTimer mailSession;
  /**
   * Set only by requestUpdate (after its connect) and cleared by connect and onConnectionFailed;
   * handleStopped and notifyStatus report failures only while it is false.
   */
  private boolean stopped;
  
  /**
   * Last status that was not 1, 7 or 8. onServerEvent(100) restores it after a reconnect; it
   * starts at 2, which getDescription shows as online.
   */
  private int lastOnlineStatus = 2;
  /**
   * Counts contact-list arrivals. It is persisted by writeBody and read back only from stream
   * version 3.
   */
  private int sessionCount;
  
  /**
   * Contact waiting for a thumbnail file. scheduleThumbnail sets it and loadFromFile consumes and
   * clears it, so one thumbnail send can be pending at a time.
   */
  private Contact pendingFileContact;
  
  /**
   * Created in onAttached or lazily by queueContactCheck; reconnectTask is posted on it.
   */
  Handler reconnectHandler;
  /**
   * While true, queueContactCheck still queues contacts but does not post or restart
   * reconnectTask.
   */
  boolean reconnectPending;
  public boolean mrimAuthorized;
  public boolean mailAuthorized = false;
  /**
   * Contacts collected by queueContactCheck for reconnectTask to handle.
   */
  Vector pendingReconnects = new Vector();
  Runnable reconnectTask = new MrimTimeoutTask(this);
  
  /**
   * Extended status shown by getDescription when status is 9. Defaults come from string resources
   * and are replaced by readAccount from stream version 5.
   */
  private StatusEntry statusInfo;
  private StatusTable statusRepository;
  
  /**
   * Returns the entry with id -2, the same group that createContact places new contacts in.
   */
  @Override
  protected final ContactItem createGroup(ArrayList entries)
  {
    return ContactItem.findById(entries, -2);
  }
  
  /**
   * Sets fixed group name and id, a default extended status and status table, and sort order 2,
   * which matches the initial lastOnlineStatus.
   */
  public MrimAccount()
  {
    this.searchInfo = new SavedNameSearch();
    this.mrimAuthorized = false;
    this.groupName = "mrim.mail.ru";
    this.groupId = 2042;
    this.statusInfo = new StatusEntry(AgentRuntime.appContext
      .getString(R.string.mrim_protocol_ext_status_default_proto_id), 
      AgentRuntime.appContext.getString(R.string.mrim_protocol_ext_status_default_title), 
      R.drawable.mrim_status02);
    this.statusRepository = StatusTable.createDefault();
    setSortOrder(2);
  }
  
  /**
   * Sends the text through the protocol and returns its history record, or null when connect() has
   * never run.
   */
  @Override
  public final HistoryRecord createHistoryItem(Contact sender, String text)
  {
    if (this.protocol != null) {
      return this.protocol.sendMessage(sender, text);
    }
    return null;
  }
  
  public final String getLogin2()
  {
    return this.login;
  }
  
  public final void setStatusText(String text)
  {
    this.statusText = text;
  }
  
  /**
   * Falls back to the login while statusText is null. writeBody stores this value, so an unset
   * statusText is saved as the login and read back by readAccount into statusText.
   */
  @Override
  public final String getNickname()
  {
    return (this.statusText == null) ? this.login : this.statusText;
  }
  
  /**
   * The protocol is created once and reconnected on each call. State 7 (connecting) is set only
   * when the service is not in its reconnect phase; in that phase getDescription shows the
   * updating text anyway.
   */
  @Override
  public final void connect()
  {
    this.stopped = false;
    if (this.protocol == null) {
      this.protocol = new MrimProtocol(this);
    }
    this.protocol.connect();
    if (this.mailSession == null) {
      this.mailSession = new KeepAliveTimer(this);
    }
    if (!AgentRuntime.imService.reconnectPending) {
      setProtocolState(7);
    }
  }
  
  @Override
  public final void disconnect()
  {
    setEnabled(true);
  }
  
  /**
   * ICQ accounts are stopped through the service first. With true, state 1 is set before the
   * protocol disconnects, so the status change goes to the protocol while it still exists. State 1
   * is not kept in lastOnlineStatus, so the old online status survives.
   */
  @Override
  public final void setEnabled(boolean isEnabled)
  {
    AgentRuntime.imService.stopIcqAccounts();
    if (isEnabled) {
      setProtocolState(1);
    }
    if (this.protocol != null) {
      this.protocol.disconnect();
    }
    if (this.mailSession != null) {
      this.mailSession.stop();
    }
  }
  
  /**
   * True only when the protocol exists, is connected and is logged in.
   */
  @Override
  public final boolean isOnline()
  {
    return (this.protocol != null) && (this.protocol.isConnected()) && (this.protocol.isLoggedIn());
  }
  
  /**
   * Event 10 marks the account as connecting (state 8) unless the service is reconnecting. Event
   * 100 resumes the keep-alive timer and restores lastOnlineStatus. Any other id is ignored.
   */
  public final void onServerEvent(int id)
  {
    if ((id == 10) && (!AgentRuntime.imService.reconnectPending)) {
      setProtocolState(8); 
    }
    if (id == 100)
    {
      if (this.mailSession != null) {
        this.mailSession.resume();
      }
      setProtocolState(this.lastOnlineStatus);
    }
  }
  
  /**
   * Does nothing during a forced close. Otherwise it clears the service's reconnect flag, resets
   * each contact's position to 0, sets state 1 and only then tells the service the account
   * disconnected.
   */
  public final void markOffline()
  {
    if (IMService.forceClose) {
      return;
    }
    AgentRuntime.imService.reconnectPending = false;
    Iterator iterator = this.contacts.iterator();
    while (iterator.hasNext()) {
      ((Contact)iterator.next()).setPosition(0);
    }
    setProtocolState(1);
    AgentRuntime.imService.onAccountDisconnected(this);
  }
  
  /**
   * Applies the received list, reports the login to the service, counts the session and starts an
   * async StatsSender with the app version, stored stat guid, "0" and the login.
   */
  public final void onContactsUpdated(ArrayList groups, ArrayList contacts)
  {
    updateContacts(groups, contacts);
    AgentRuntime.imService.onAccountLoggedIn(this);
    this.sessionCount++;
    new StatsSender(AgentRuntime.appContext.getString(R.string.app_version), 
      AppStats.getStatGuid(PreferenceManager.getDefaultSharedPreferences(AgentRuntime.appContext)), "0", 
      this.login).execute(
      new Void[0]);
  }
  
  @Override
  public final int getProtocolType()
  {
    return 1;
  }
  
  @Override
  public final String getLogin()
  {
    return this.login;
  }
  
  @Override
  public final int getStatus()
  {
    return this.status;
  }
  
  /**
   * Every call stores the status, forwards it to the protocol if one exists and saves it through
   * the service. Only real statuses update sort order and lastOnlineStatus: setProtocolState(3)
   * sets both to 3, while setProtocolState(7) changes status alone.
   */
  @Override
  public final void setProtocolState(int status)
  {
    this.status = status;
    if ((status != 1) && (status != 8) && (status != 7))
    {
      setSortOrder(status);
      this.lastOnlineStatus = status;
    }
    if (this.protocol != null) {
      this.protocol.sendStatusChange(status);
    }
    AgentRuntime.imService.saveAccountState(this, status);
  }
  
  public final MrimContact2 findContact(String id)
  {
    return (MrimContact2)findByKey(id);
  }
  
  public static void notifyContact(MrimContact2 contact, int reason, int position)
  {
    AgentRuntime.imService.onContactStatusChanged(contact, reason, position);
  }
  
  /**
   * Returns null when there is no protocol; otherwise the protocol's event for the encoded send.
   */
  public final MrimEvent createEvent(Contact contact, String cId, String nickname)
  {
    return (this.protocol != null) ? this.protocol.sendEncodedMessage(contact, cId, nickname) : null;
  }
  
  public final MrimEvent createEventByKey(String conferenceId, String invitation)
  {
    return (this.protocol != null) ? this.protocol.requestFileTransfer(conferenceId, invitation) : null;
  }
  
  /**
   * Uses the open chat node, or creates one, then adds an urgent event and locks the node before
   * the service is signalled with sound.
   */
  public final void postMessage(int type, String id, String text, long when)
  {
    MrimContact contact = (MrimContact)AgentRuntime.imService.createMessage(1, this.login, id);
    if (contact == null) {
      contact = (MrimContact)AgentRuntime.imService.createChatMessage(1, this.login, id);
    }
    MrimEvent event = new MrimEvent(1, 1, text, when, type);
    event.setUrgent(true);
    contact.joinGroup(event);
    contact.lock();
    AgentRuntime.imService.onChatMessageResult(contact, event, true);
  }
  
  /**
   * When no chat node is open and the contact is typing, the message is dropped. When creating a
   * chat node fails, the sender is first registered as a new unauthorized contact and the node is
   * created again; the new contact then blinks. At the end the contact's opened flag is cleared,
   * so a later queueContactCheck can queue it again.
   */
  public final void postMessageFlagged(int type, String id, String blogName, long postId, boolean signal)
  {
    MrimContact contact = (MrimContact)AgentRuntime.imService.createMessage(1, this.login, id);
    if (contact == null)
    {
      Contact opened = this.findByKey(id);
      if ((opened != null) && (opened.typing)) {
        return;
      }
      contact = (MrimContact)AgentRuntime.imService.createChatMessage(1, this.login, id);
    }
    if (contact != null)
    {
      MrimEvent event = new MrimEvent(1, 1, blogName, postId, type);
      contact.lock();
      contact.joinGroup(event);
      AgentRuntime.imService.onChatMessageResult(contact, event, signal);
    }
    else
    {
      MrimContact2 newContact = (MrimContact2)createContact(id, id, true);
      MrimContact history = (MrimContact)AgentRuntime.imService.createChatMessage(1, this.login, id);
      MrimEvent event = new MrimEvent(1, 1, blogName, postId, type);
      history.lock();
      history.joinGroup(event);
      AgentRuntime.imService.onChatMessageResult(history, event, signal);
      AgentRuntime.imService.onContactBlinking(newContact);
    }
    MrimContact2 opened = this.findContact(id);
    if (opened != null)
    {
      opened.setOpened(false);
      AgentRuntime.imService.notifyContactEvent(opened);
    }
  }
  
  /**
   * Dropped while the contact is typing. The event is marked read-only and goes to the service's
   * onIncomingCall handler rather than the chat-result path.
   */
  public final void postReadOnlyMessage(int type, String id, String message, long pear)
  {
    Contact contact = this.findByKey(id);
    if ((contact != null) && (contact.typing)) {
      return;
    }
    MrimContact history = (MrimContact)AgentRuntime.imService.createMessage(1, this.login, id);
    if (history == null) {
      history = (MrimContact)AgentRuntime.imService.createChatMessage(1, this.login, id);
    }
    if (history != null)
    {
      MrimEvent event = new MrimEvent(1, 1, message, pear, type);
      event.setReadOnly(true);
      history.lock();
      history.joinGroup(event);
      AgentRuntime.imService.onIncomingCall(history, event);
    }
  }
  
  /**
   * An unknown conference id first becomes a new MrimContactGroup, which is added and sent for
   * authorization. The event is pinned and noted with the speaker's title, or the raw id when the
   * speaker is not a known contact.
   */
  public final void postGroupMessage(int type, String id, String message, long pear, String orenId, String duraId)
  {
    MrimContactGroup group;
    if (findByKey(id) == null)
    {
      group = new MrimContactGroup(this, orenId, 0, id);
      addContact((Contact)group);
      if (this.protocol != null) {
        this.protocol.sendContactAuthorization(group);
      }
    }
    MrimContact history = (MrimContact)AgentRuntime.imService.createMessage(1, this.login, id);
    if (history == null) {
      history = (MrimContact)AgentRuntime.imService.createChatMessage(1, this.login, id);
    }
    if (history != null)
    {
      MrimEvent event = new MrimEvent(1, 1, message, pear, type);
      history.joinGroup(event);
      history.lock();
      event.setPinned(true);
      event.setNote(this.getContactName(duraId));
      AgentRuntime.imService.onChatMessageResult(history, event, true);
    }
  }
  
  /**
   * Replaces "$1" in the wakeup text with the sender's title and posts it read-only with the
   * current time.
   */
  public final void postWakeup(int type, String id, String nickname)
  {
    this.postReadOnlyMessage(type, id, AgentRuntime.appContext.getString(R.string.chat_activity_conference_wakeup_from).replace(
      "$1", this.getContactName(nickname)), System.currentTimeMillis());
  }
  
  /**
   * Builds the member list for service event 68. With protoId 2 the owner comes first: an unknown
   * owner becomes a placeholder contact in group -6, and an invitable one is left out. Each other
   * user except this account's own login is added the same way, and the owner is not added a
   * second time. Example: protoId 1 and users [own login, "a"] gives ["a"].
   */
  public final void createRoom(ArrayList users, int protoId, String owner, MrimContactGroup newGroup)
  {
    ArrayList contacts = new ArrayList(users.size());
    ContactItem grp = this.findGroup(-6);
    Contact contact;
    if (protoId == 2)
    {
      contact = (Contact)this.contactsByKey.get(owner);
      if (contact == null)
      {
        contact = new MrimContact2(this, 0, 0, owner, "", 4, grp, "", "", "", (MrimStatusInfo)null);
        this.addContact(contact);
      }
      else if (contact.canInvite())
      {
        contact = null;
      }
      if (contact != null) {
        contacts.add(contact);
      }
    }
    else
    {
      contact = null;
    }
    
    Iterator iterator = users.iterator();
    while (iterator.hasNext())
    {
      String id = (String)iterator.next();
      if (!id.equals(this.login))
      {
        Contact person = (Contact)this.contactsByKey.get(id);
        if (person == null)
        {
          person = new MrimContact2(this, 0, 0, id, "", 4, grp, "", "", "", (MrimStatusInfo)null);
          this.addContact(person);
        }
        else if (person.canInvite()) {
          continue;
        }
        if ((contact == null) || (!contact.equals(person))) {
          contacts.add(person);
        }
      }
    }
    ProfileRef ref = new ProfileRef(newGroup.getId(), this);
    // The whole member list goes in as one entry of the reference.
    ref.entries.add(contacts);
    AgentRuntime.imService.notifyEvent(68, protoId, 0, ref);
  }
  
  /**
   * Strips this account's own login and stores the rest as current members. Additions are sent
   * first with revision 1; only when there are none are removals sent with revision 2; with
   * neither, the packet is taken back and the profile event is posted at once. Example: add [b],
   * remove [c] sends the add first, and onQueryResult sends the removal after it succeeds.
   */
  public final void updateGroupMembers(ArrayList ids, ContactGroupPacket packet)
  {
    ArrayList contacts = new ArrayList(ids.size());
    Iterator iterator = ids.iterator();
    while (iterator.hasNext())
    {
      String id = (String)iterator.next();
      if (!id.equals(this.login)) {
        contacts.add(id);
      }
    }
    packet.currentMembers.addAll(contacts);
    // The protocol must exist here; this method reads its sequence without a null check.
    packet.setHeight(this.protocol.getSequence()); // the change goes out next: its answer comes under that number
    ArrayList added = packet.getAddedMembers();
    if (added.isEmpty())
    {
      contacts = packet.getRemovedMembers();
      if (contacts.isEmpty())
      {
        this.protocol.takePacket(packet.getHeight());
        this.postProfile(packet.getName());
      }
      else
      {
        packet.revision = 2;
        this.protocol.sendMultiChatInvite(packet.getName(), contacts, false);
      }
    }
    else
    {
      packet.revision = 1;
      this.protocol.sendMultiChatInvite(packet.getName(), added, true);
    }
  }
  
  /**
   * Builds a pinned event with the author as its note and the node as its data. The event is saved
   * before it is attached without signalling, and service event 5 then refreshes the node.
   */
  private static void addSystemMessage(int wakeupType, String messageText, String authorName, ContactListNode version)
  {
    MrimEvent event = new MrimEvent(1, 1, messageText, System.currentTimeMillis(), wakeupType);
    event.setPinned(true);
    event.setNote(authorName);
    event.setData(version);
    AgentRuntime.imService.saveMessage(event);
    version.lock();
    version.attachToGroup(event, false);
    AgentRuntime.imService.notifyEvent(5, 0, 0, version);
  }
  
  /**
   * Acts only on a chat node that already exists, so events for conferences that are not open are
   * ignored. The message template is picked by event type; unlisted types do nothing.
   */
  public final void onConferenceEvent(int wakeupType, int eventType, String author, String user, ArrayList users)
  {
    ContactListNode contact = AgentRuntime.imService.createMessage(1, this.login, author);
    if (contact == null) {
    	return;
    }
    switch (eventType)
    {
      // Example: user "x" and users ["a","b"] pick the multiple-users text, with $1 as x's title
      // and $2 as "a, b"; an empty or null list posts nothing.
      case 3:
        if ((users == null) || (users.size() == 0)) {
          return;
        }
        String name = this.getContactName(user);
        String message = AgentRuntime.appContext.getString(users.size() == 1 ? R.string.conference_event_joined_by
          : R.string.conference_event_joined_multiple_by
        ).replace("$1", name);
        StringBuilder nameList = new StringBuilder();
        Iterator iterator = users.iterator();
        while (iterator.hasNext())
        {
          String person = (String)iterator.next();
          // A separator goes before every name except the first.
          if (nameList.length() != 0) {
            nameList.append(", ");
          }
          nameList.append(person);
        }
        MrimAccount.addSystemMessage(wakeupType, message.replace("$2", nameList), name, contact);
        break;
      case 7:
        String inviterName = this.getContactName(user);
        MrimAccount.addSystemMessage(wakeupType, AgentRuntime.appContext.getString(R.string.conference_event_invited)
          .replace("$1", inviterName), inviterName, contact);
        break;
      case 5:
        String leaverName = this.getContactName(user);
        MrimAccount.addSystemMessage(wakeupType, AgentRuntime.appContext.getString(R.string.conference_event_detached)
          .replace("$1", leaverName), leaverName, contact);
        break;
      case 9:
        String disconnectedName = this.getContactName(user);
        MrimAccount.addSystemMessage(wakeupType, AgentRuntime.appContext.getString(R.string.conference_event_turned_out)
          .replace("$1", disconnectedName), disconnectedName, contact);
        break;
      // Unlike case 3, $1 and the note use the raw user id instead of the contact title.
      case 8:
        if ((users == null) || (users.size() == 0)) {
          return;
        }
        String message2 = AgentRuntime.appContext.getString(users.size() == 1 ? R.string.conference_event_kicked_by
          : R.string.conference_event_kicked_multiple_by
        ).replace("$1", user);
        StringBuilder kickedList = new StringBuilder();
        Iterator iter2 = users.iterator();
        while (iter2.hasNext())
        {
          String target = (String)iter2.next();
          if (kickedList.length() != 0) {
            kickedList.append(", ");
          }
          kickedList.append(target);
        }
        MrimAccount.addSystemMessage(wakeupType, message2.replace("$2", kickedList), user, contact);
    }
  }
  
  /**
   * Returns the contact title, or the login itself when no contact has that key.
   */
  public final String getContactName(String login)
  {
    MrimContact2 contact = this.findContact(login);
    return contact != null ? contact.getTitle() : login;
  }
  
  /**
   * For a known contact, supportsVoice decides the path: if it is false, only a search query is
   * sent; if it is true, the message is posted with signal and an auth request is raised. An
   * unknown sender raises the auth request alone.
   */
  public final void onContactMessage(int type, String id, String authorId, String nick, long post)
  {
    MrimContact2 contact = this.findContact(id);
    if (contact != null)
    {
      if (!contact.supportsVoice())
      {
        if (this.protocol != null) {
          this.protocol.sendSearchQuery(id);
        }
      }
      else
      {
        postMessageFlagged(type, id, nick, post, true);
        AgentRuntime.imService.onMrimAuthRequest(this, id, authorId, nick);
      }
    }
    else {
      AgentRuntime.imService.onMrimAuthRequest(this, id, authorId, nick);
    }
  }
  
  public final void requestContactList()
  {
    if (this.protocol != null) {
      this.protocol.sendContactListRequest();
    }
  }
  
  public final void registerPush()
  {
    if (this.protocol != null) {
      this.protocol.sendPushRegistration();
    }
  }
  
  public final void setContactLabel(MrimContact2 contact, String id)
  {
    if (this.protocol != null) {
      this.protocol.sendContactName(contact, id);
    }
  }
  
  /**
   * An empty or null title falls back to the id. The contact goes into the -2 group entry and is
   * marked to notify when online and unauthorized; it joins the list only when registerRequired is
   * true.
   */
  @Override
  public final Contact createContact(String id, String title, boolean registerRequired)
  {
    ContactItem stub = ContactItem.findById(this.rawContacts, -2);
    String contactTitle = TextUtils.isEmpty(title) ? id : title;
    MrimContact2 contact = new MrimContact2(this, 0, 0, id, contactTitle, 0, stub, "", "", "", new MrimStatusInfo());
    contact.setNotifyOnline(true);
    contact.setUnauthorized(true);
    if (registerRequired) {
      addContact((Contact)contact);
    }
    return contact;
  }
  
  private void postProfile(String conferenceId)
  {
    AgentRuntime.imService.notifyEvent(70, 0, 0, new ProfileRef(conferenceId, this));
  }
  
  /**
   * Unknown ids are ignored. When bit 16 of flag is set, the stored details are left as they were,
   * but the service is still told about the post.
   */
  public final void updateContactProfile(int flag, String id, long idleTime, long onlineTime, String absentMessage, String userAgent, boolean onThePhone)
  {
    MrimContact2 contact = this.findContact(id);
    if (contact != null)
    {
      if ((flag & 16) == 0)
      {
        MrimStatusInfo details = new MrimStatusInfo(idleTime, onlineTime, absentMessage);
        details.setReply(onThePhone);
        details.setReplyTarget(userAgent);
        contact.setDetails(details);
      }
      AgentRuntime.imService.onMicroblogPost(this, contact, flag, id, idleTime, onlineTime, absentMessage, userAgent, onThePhone);
    }
  }
  
  /**
   * Takes back the packet sent under this sequence. Packet widths 9 and 10 are handled here and
   * return. An unknown sequence or any other width ends in dismissMessage with the same sequence
   * and error.
   */
  public final void onQueryResult(int sequence, int error)
  {
    MrimPacket packet = this.protocol.takePacket(sequence);
    if (packet != null) {
      switch (packet.getWidth())
      {
        case 9:
          // A failed members query for a contact list reports the query-failure text through
          // service event 69 for that group.
          if (error != 0)
          {
            ContactListPacket request = (ContactListPacket)packet;
            ProfileRef ref = new ProfileRef(request.group.getId(), (MrimAccount)request.group.getAccount());
            AgentRuntime.imService.notifyEvent(69, R.string.conference_users_query_failure, 0, ref);
          }
          else
          {
            // the members query was delivered: it waits for the member list that answers it
            this.protocol.setPacketResult(packet, sequence);
          }
          return;
        case 10:
          ContactGroupPacket profileQuery = (ContactGroupPacket)packet;
          if (error == 0)
          {
            ArrayList removed;
            // Revision 2 means removals were the last step, so the profile is posted. Revision 1
            // means additions were sent, and removals, if any, still follow.
            switch (profileQuery.revision)
            {
              case 2:
                postProfile(profileQuery.getName());
                return;
              case 1:
                removed = profileQuery.getRemovedMembers();
                if (!removed.isEmpty())
                {
                  // The packet is re-registered under the next sequence before the removal is
                  // sent, so its answer finds it again.
                  profileQuery.revision = 2;
                  this.protocol.setPacketResult(profileQuery, this.protocol.getSequence());
                  this.protocol.sendMultiChatInvite(profileQuery.getName(), removed, false);
                  return;
                }
                postProfile(profileQuery.getName());
                return;
              default:
                // the members query was delivered: it waits for the member list that answers it
                this.protocol.setPacketResult(profileQuery, sequence);
                return;
            }
          }
          else
          {
            int code;
            // The failure text follows the step that failed: 1 add, 2 remove, 0 query, and any
            // other value an unknown error; it is shown through service event 71.
            switch (profileQuery.revision)
            {
              case 1:
                code = R.string.conference_users_add_failure;
                break;
              case 2:
                code = R.string.conference_users_remove_failure;
                break;
              case 0:
                code = R.string.conference_users_query_failure;
                break;
              default:
                code = R.string.conference_unknown_error;
                break;
            }
            ProfileRef ref = new ProfileRef(profileQuery.getName(), this);
            AgentRuntime.imService.notifyEvent(71, code, 0, ref);
            return;
          }
        default:
          break;
      }
    }
    AgentRuntime.imService.dismissMessage(sequence, error);
  }
  
  /**
   * Field order must match readAccount for the newest version: login, nickname, password, checked
   * flag, session count, status entry, status table, sort order.
   */
  @Override
  protected final void writeBody(DataOutputStream out) throws IOException
  {
    out.writeUTF(this.login);
    out.writeUTF(getNickname());
    out.writeUTF(this.password);
    out.writeBoolean(this.checked);
    out.writeInt(this.sessionCount);
    this.statusInfo.write(out);
    this.statusRepository.write(out);
    out.writeInt(this.sortOrder);
  }
  
  /**
   * The first four fields are always present. The rest are read only when last is true and the
   * version is high enough: 3 adds the session count, 5 the extended status and its table (a
   * count, then pairs of strings), 7 the sort order. Older data keeps the constructor defaults.
   */
  public static final MrimAccount readAccount(boolean last, int version, DataInputStream in)
    throws IOException
  {
    MrimAccount mrimAccount = new MrimAccount();
    mrimAccount.login = in.readUTF();
    mrimAccount.statusText = in.readUTF();
    String password = in.readUTF();
    mrimAccount.setChecked(in.readBoolean());
    if (last)
    {
      if (version >= 3) {
        mrimAccount.sessionCount = in.readInt();
      }
      if (version >= 5)
      {
        String protoId = in.readUTF();
        String title = in.readUTF();
        int image = in.readInt();
        mrimAccount.statusInfo = new StatusEntry(protoId, title, image);
        StatusTable repository = new StatusTable();
        int tableSize = in.readInt();
        for (int i = 0; i < tableSize; i++) {
          repository.putStatus(in.readUTF(), in.readUTF());
        }
        mrimAccount.statusRepository = repository;
      }
      if (version >= 7) {
        mrimAccount.setSortOrder(in.readInt());
      }
    }
    mrimAccount.password = password;
    return mrimAccount;
  }
  
  /**
   * Sets only login and password; everything else keeps constructor defaults.
   */
  public static final MrimAccount createAccount(String login, String password)
  {
    MrimAccount mrimAccount = new MrimAccount();
    mrimAccount.login = login;
    mrimAccount.password = password;
    return mrimAccount;
  }
  
  @Override
  public final String getStatusText()
  {
    return this.password;
  }
  
  @Override
  public final void setDisplayName(String name)
  {
    this.login = name;
  }
  
  @Override
  public final void setStatusMessage(String statusMessage)
  {
    this.password = statusMessage;
  }
  
  /**
   * Writes hidden groups except id -6, then every contact followed by its properties. The groups
   * are counted in a first pass because their count must come before the records.
   */
  @Override
  public final void writeHistory(DataOutputStream out) throws IOException
  {
    int numberRecords = 0;
    Iterator iter = this.rawContacts.iterator();
    while (iter.hasNext()) {
      ContactItem item = (ContactItem)iter.next();
      if ((!item.visible) && (item.getItemId() != -6))
      {
        numberRecords++;
      }
    }
    out.writeInt(numberRecords);
    iter = this.rawContacts.iterator();
    ContactItem group;
    while (iter.hasNext())
    {
      group = (ContactItem)iter.next();
      if ((!group.visible) && (group.getItemId() != -6)) {
        group.writeTo(out);
      }
    }
    out.writeInt(this.contacts.size());
    Iterator entries = this.contacts.iterator();
    while (entries.hasNext())
    {
      Contact contact = (Contact)entries.next();
      contact.writeTo(out);
      Properties prop = new Properties();
      contact.saveProperties(prop);
      SettingsManager.writeProperties(prop, out);
    }
  }
  
  /**
   * Version 0 streams use the count passed in; later ones read it from the stream. From version 8
   * each group starts with a kind byte that must be 1, or an IOException stops the read.
   */
  @Override
  public final void readHistory(DataInputStream in, int version, int count)
    throws IOException
  {
    ContactItem group;
    if (version != 0) {
      count = in.readInt();
    }
    ArrayList rawContacts = new ArrayList(count);
    for (int i = 0; i < count; i++)
    {
      if (version >= 8)
      {
        byte kind = in.readByte();
        if (kind != 1) {
          throw new IOException("ITEM_KIND_GROUP expected, but " + kind + " found");
        }
      }
      int id = in.readInt();
      int id2 = in.readInt();
      String name = in.readUTF();
      boolean online = in.readBoolean();
      // Each stored group comes back as an MrimRoom, with the saved boolean as its expanded state.
      group = new MrimRoom(this, id, id2, name);
      group.setExpanded(online);
      rawContacts.add(group);
    }
    int contactCount = in.readInt();
    // counts above 4000 are treated as no contacts
    if (contactCount > 4000) {
      contactCount = 0;
    }
    ArrayList contacts = new ArrayList(contactCount);
    // The -1 entry is passed to readEntry with the groups.
    ContactItem ungrouped = ContactItem.findById(rawContacts, -1);
    for (int i = 0; i < contactCount; i++)
    {
      Contact contact = MrimContact2.readEntry(this, in, rawContacts, ungrouped, version);
      if (contact != null)
      {
        // From version 10 a properties block follows each contact that was read.
        if (version >= 10)
        {
        	Properties contactSett = new Properties();
          SettingsManager.readProperties(contactSett, in);
          contact.loadProperties(contactSett);
        }
        contacts.add(contact);
      }
    }
    updateContacts(contacts, rawContacts);
  }
  
  /**
   * The path is handed to the protocol's email search; nothing happens before connect.
   */
  @Override
  public final void setAvatarPath(String path)
  {
    if (this.protocol != null) {
      this.protocol.sendEmailSearch(path);
    }
  }
  
  public final void setSearchInfo(SavedNameSearch name)
  {
    if (this.protocol != null) {
      this.protocol.sendProfileSearch(name);
    }
  }
  
  /**
   * Despite its name, this passes the list to the service's search-results handler.
   */
  public static void removeContacts(ArrayList selectedContacts)
  {
    AgentRuntime.imService.onSearchResults(selectedContacts);
  }
  
  public static void removeGroup(int selectedGroup)
  {
    AgentRuntime.imService.onProtocolEvent(selectedGroup);
  }
  
  public final void setContactFlags(MrimContact2 contact, int flags)
  {
    if (this.protocol != null) {
      this.protocol.sendContactFlags(contact, flags);
    }
  }
  
  /**
   * The pinned flag is turned into group flags by MrimContactGroup.toFlags before sending.
   */
  public final void setGroupFlags(MrimContactGroup group, boolean pinned)
  {
    if (this.protocol != null) {
      this.protocol.sendContactGroupFlags(group, MrimContactGroup.toFlags(pinned));
    }
  }
  
  /**
   * Contacts that support voice are removed locally through mode 0; others are hidden on the
   * server.
   */
  public final void deleteContact(MrimContact2 contact)
  {
    if (contact.supportsVoice()) {
      deleteContact(contact, 0);
    } else if (this.protocol != null) {
      this.protocol.sendContactHide(contact);
    }
  }
  
  public final void setContactStatusText(MrimContact2 contact, String statusText)
  {
    if (this.protocol != null) {
      this.protocol.sendChatText(contact, statusText);
    }
  }
  
  public final void setContactNote(MrimContact2 contact, String contactNote)
  {
    if (this.protocol != null) {
      this.protocol.sendContactNote(contact, contactNote);
    }
  }
  
  public static void notifyContactState(MrimContact2 contact, int state)
  {
    AgentRuntime.imService.showOperationResult(contact, state);
  }
  
  /**
   * Mode 0 removes the contact and refreshes its chat node. Every mode, including 0, reports the
   * result through the service.
   */
  public final void deleteContact(MrimContact2 contact, int mode)
  {
    if (mode == 0)
    {
      removeContact((Contact)contact);
      ContactListNode entry = AgentRuntime.imService.createMessage(1, contact.getAccountName(), contact.getId());
      AgentRuntime.imService.updateMessage(entry);
    }
    AgentRuntime.imService.showOperationResult(contact, mode);
  }
  
  /**
   * Linear scan that returns the first contact whose hasPhone matches, or null.
   */
  public final MrimContact2 findContactByLogin(String userLogin)
  {
    Iterator iterator = this.contacts.iterator();
    while (iterator.hasNext())
    {
      Contact contact = (Contact)iterator.next();
      if (((contact instanceof MrimContact2)) && (((MrimContact2)contact).hasPhone(userLogin))) {
        return (MrimContact2)contact;
      }
    }
    return null;
  }
  
  /**
   * Returns a new list on each call, in contact-list order.
   */
  public final ArrayList getInvitableContacts()
  {
    ArrayList contacts = new ArrayList();
    Iterator iterator = this.contacts.iterator();
    while (iterator.hasNext())
    {
      Contact contact = (Contact)iterator.next();
      if (contact.canInvite()) {
        contacts.add(contact);
      }
    }
    return contacts;
  }
  
  public static void notifyGroupChanged(int groupId)
  {
    AgentRuntime.imService.notifyStatusCode(groupId);
  }
  
  /**
   * Goes offline with state 1 before the service is told the connect failed.
   */
  public final void resetAndRegister()
  {
    setEnabled(true);
    AgentRuntime.imService.onConnectFailed(this);
  }
  
  public final void sendMessage(int text, int conferenceDigest, String id, String rcpt, String html)
    throws IOException
  {
    if (this.protocol != null) {
      this.protocol.sendContactAction(text, conferenceDigest, id, rcpt, html);
    }
  }
  
  public final void sendMultiChatInvite(String conferenceId, String conferenceName, ArrayList contacts)
  {
    if (this.protocol != null) {
      this.protocol.sendMultiChatCreate(conferenceId, conferenceName, contacts);
    }
  }
  
  public final void addGroup(MrimContactGroup guest)
  {
    if (this.protocol != null) {
      this.protocol.sendContactRemove(guest);
    }
  }
  
  public final void addGroupContacts(MrimContactGroup group, ArrayList contacts)
  {
    if (this.protocol != null) {
      this.protocol.sendContactGroupUpdate(group, contacts);
    }
  }
  
  public final void setGroupName(MrimContactGroup group, String name)
  {
    if (this.protocol != null) {
      this.protocol.sendContactRename(group, name);
    }
  }
  
  public final void syncGroup(MrimContactGroup group)
  {
    if (this.protocol != null) {
      this.protocol.sendContactListUpdate(group);
    }
  }
  
  /**
   * Voice-capable contacts only stop online notifications; others are added through addContact.
   * Blinking stops either way.
   */
  public final void removeContact(MrimContact2 mrimContact)
  {
    if (mrimContact.supportsVoice()) {
      mrimContact.setNotifyOnline(false);
    } else {
      addContact((Contact)mrimContact);
    }
    AgentRuntime.imService.onContactStopBlinking(mrimContact);
  }
  
  public final void hideGroup(MrimContactGroup room, boolean infected)
  {
    addContact((Contact)room);
    AgentRuntime.imService.onContactUpdated(room, infected);
  }
  
  public final void groupRemoved(int removedGroupId)
  {
    AgentRuntime.imService.notifyMrimEvent(removedGroupId, this);
  }
  
  public final void setSessionState(String cookie, boolean continueChat, long duration)
  {
    if (this.protocol != null) {
      this.protocol.sendAuthRequest(cookie, continueChat, duration);
    }
  }
  
  public final int getLastOnlineStatus()
  {
    return this.lastOnlineStatus;
  }
  
  /**
   * Only the exact text "Invalid login" clears mrimAuthorized and notifies the service; other
   * messages change nothing.
   */
  public final void onAuthError(String msg)
  {
    if ("Invalid login".equals(msg))
    {
      this.mrimAuthorized = false;
      AgentRuntime.imService.onLoginInvalid(this);
    }
    else if ("Access denied".equals(msg)) {}
  }
  
  /**
   * handleStopped ignores this account; login must not be null here.
   */
  public final boolean isStatisticsAccount()
  {
    return this.login.equals("statistics");
  }
  
  public final void setNickname(String nickname)
  {
    this.nickname = nickname;
  }
  
  public final void loadUserInfo(String login)
  {
    new UploadTask(this, login).execute(new Void[0]);
  }
  
  public final void reportError(int messageId)
  {
    AgentRuntime.imService.onImErrorNotFound(messageId, this);
  }
  
  /**
   * True for the two connecting states, 7 and 8, which getDescription shows with the same text.
   */
  @Override
  public final boolean isConnecting()
  {
    return (this.status == 7) || (this.status == 8);
  }
  
  /**
   * Only known, non-invitable keys are cleared; the service then redraws the account list.
   */
  public final void clearAuthorization(String login)
  {
    Contact visitor = this.findByKey(login);
    if ((visitor != null) && (!visitor.canInvite()))
    {
      ((MrimContact2)visitor).setUnauthorized(false);
      AgentRuntime.imService.notifyAccountListChanged();
    }
  }
  
  /**
   * Values 2 to 6 set that status first and connect if offline. Example: setMood(3) while offline
   * stores 3 as lastOnlineStatus, connect moves status to 7, and server event 100 restores 3.
   * Value 1 goes offline; other values are ignored.
   */
  @Override
  public final void setMood(int progress)
  {
    switch (progress)
    {
      case 2: 
        setProtocolState(2);
        if (!isOnline()) {
          connect();
        }
        break;
      case 3: 
        setProtocolState(3);
        if (!isOnline()) {
          connect();
        }
        break;
      case 6: 
        setProtocolState(6);
        if (!isOnline()) {
          connect();
        }
        break;
      case 4: 
        setProtocolState(4);
        if (!isOnline()) {
          connect();
        }
        break;
      case 5: 
        setProtocolState(5);
        if (!isOnline()) {
          connect();
        }
        break;
      case 1: 
        setEnabled(true);
    }
  }
  
  public final void sendIcqMessage(IcqAccount account, int senderISQ, int sender, String id, int recipientISQ, String recipient)
  {
    // Sent only while the protocol reports a connection.
    if ((this.protocol != null) && (this.protocol.isConnected())) {
      try
      {
        String text = this.password;
        this.protocol.sendIcqContact(account, "266", "20300", senderISQ, sender, id, recipientISQ, recipient, text);
      }
      catch (IOException ex) {}
    }
  }
  
  public final void resumeKeepAlive()
  {
    if ((this.mailSession != null) && (!IMService.forceClose)) {
      this.mailSession.suspend();
    }
  }
  
  /**
   * For accounts other than the statistics one: when the account was not stopped by requestUpdate,
   * the failure goes to the service and the service's reconnect flag is cleared; otherwise
   * resumeKeepAlive runs.
   */
  public final void handleStopped()
  {
    if (isStatisticsAccount()) {
      return;
    }
    if (!this.stopped)
    {
      AgentRuntime.imService.onConnectFailed(this);
      AgentRuntime.imService.reconnectPending = false;
    }
    else
    {
      resumeKeepAlive();
    }
  }
  
  /**
   * Reports a connect timeout with the current status unless requestUpdate set the stopped flag.
   */
  public final void notifyStatus()
  {
    if (!this.stopped) {
      AgentRuntime.imService.onConnectTimeout(this, this.status);
    }
  }
  
  /**
   * The flag is set after connect because connect clears it.
   */
  @Override
  public final void requestUpdate()
  {
    connect();
    this.stopped = true;
  }
  
  /** The contact stopped typing: its row is drawn again. */
  public static void onContactTimeout(MrimContact2 contact)
  {
    AgentRuntime.imService.notifyContactEvent(contact);
  }
  
  /**
   * Ignores unknown contacts and those with voice support, flags, current online state or a phone.
   * A contact that is not yet opened is queued and redrawn, and the 2000 ms task is restarted
   * unless reconnectPending is set. Example: contact a at 0 s and b at 1 s makes the task run at
   * about 3 s. The opened flag is then set, so repeat calls do not queue it again.
   */
  public final void queueContactCheck(String id)
  {
    if (reconnectHandler == null) {
      reconnectHandler = new Handler();
    }
    MrimContact2 contact = findContact(id);
    if ((contact == null) || (contact.supportsVoice()) || (contact.isFlagged()) || (contact.isOnlineNow()) || (contact.isPhone())) {
      return;
    }
    if (!contact.isOpened())
    {
      pendingReconnects.addElement(contact);
      AgentRuntime.imService.notifyContactEvent(contact);
      if (!reconnectPending)
      {
        reconnectHandler.removeCallbacks(reconnectTask);
        reconnectHandler.postDelayed(reconnectTask, 2000L);
      }
    }
    contact.setOpened(true);
  }
  
  public final void deleteFromServer(Contact contact)
  {
    if (protocol != null) {
      protocol.sendContactInfoRequest(contact);
    }
  }
  
  public final void sendFiles(MrimContact2 contact, LinkedHashMap files)
  {
    if (this.protocol != null) {
      this.protocol.startFileTransfer(contact, files);
    }
  }
  
  public final void startChat()
  {
    if (this.protocol != null) {
      this.protocol.startChatSession();
    }
  }
  
  public static void registerFileSender(FileSender sender)
  {
    AgentRuntime.imService.onFileTransferStarted(sender);
  }
  
  public static void registerFileSender(FileSender sender, int conferenceState)
  {
    AgentRuntime.imService.onFileProgress(sender, conferenceState);
  }
  
  /**
   * The service is told first; then one of two completion texts is picked, depending on whether
   * exactly one file was sent, and added to the peer's chat.
   */
  public final void onFileSent(FileSender sender)
  {
    AgentRuntime.imService.onFileTransferDone(sender);
    if (sender.getFilesTotal() == 1) {
      addNotification(sender.getPeerId(), 
        AgentRuntime.appContext.getString(R.string.files_sending_completed_success), System.currentTimeMillis());
    } else {
      addNotification(sender.getPeerId(), 
        AgentRuntime.appContext.getString(R.string.file_sending_completed_success), System.currentTimeMillis());
    }
  }
  
  /**
   * Null before connect; otherwise whatever sender the protocol holds.
   */
  public final FileSender getActiveFileSender()
  {
    return this.protocol != null ? this.protocol.getChatSession() : null;
  }
  
  public final FileReceiver getActiveFileReceiver()
  {
    return this.protocol != null ? this.protocol.getMultiChat() : null;
  }
  
  public static void cancelFileSender(FileSender sender)
  {
    AgentRuntime.imService.onFileTransferError(sender);
  }
  
  public static void closeFileSender(FileSender sender)
  {
    AgentRuntime.imService.onFileTransferTimeout(sender);
  }
  
  public final void stopChatSession()
  {
    if (this.protocol != null) {
      this.protocol.stopChatSession();
    }
  }
  
  public final void declineFileSender(FileSender sender)
  {
    AgentRuntime.imService.onFileTransferDeclined(sender);
    addNotification(sender.getPeerId(), 
      AgentRuntime.appContext.getString(R.string.file_sending_declined), 
      System.currentTimeMillis());
  }
  
  public final void onFileCancelledByPeer(FileSender sender)
  {
    AgentRuntime.imService.onFileTransferCanceled(sender);
    addNotification(sender.getPeerId(), 
      AgentRuntime.appContext.getString(R.string.file_sending_canceled_by_peer), 
      System.currentTimeMillis());
  }
  
  /**
   * Attaches a timed event to the chat node, using signal for the attach, then refreshes the node
   * with service event 5.
   */
  public final void addEvent(MrimTimedEvent event, String id, boolean signal)
  {
    MrimContact contact = (MrimContact)AgentRuntime.imService.createMessage(1, this.login, id);
    if (contact == null) {
      contact = (MrimContact)AgentRuntime.imService.createChatMessage(1, this.login, id);
    }
    if (contact != null)
    {
      contact.lock();
      contact.attachToGroup(event, signal);
      AgentRuntime.imService.notifyEvent(5, 0, 0, contact);
    }
  }
  
  /**
   * The third argument is used as the event time; every caller in this class passes
   * System.currentTimeMillis(). The note is type 2, is attached without signalling and sends no
   * refresh event.
   */
  public final void addNotification(String id, String nid, long emailAddress)
  {
    MrimContact contact = (MrimContact)AgentRuntime.imService.createMessage(1, this.login, id);
    if (contact == null) {
      contact = (MrimContact)AgentRuntime.imService.createChatMessage(1, this.login, id);
    }
    if (contact != null)
    {
      MrimEvent event = new MrimEvent(2, 1, nid, emailAddress, -1);
      contact.lock();
      contact.attachToGroup(event, false);
    }
  }
  
  /**
   * The chat node is locked, counted and signalled only when it is not the active chat.
   */
  public final void acceptFileReceive(FileReceiver sender)
  {
    MrimContact contact = (MrimContact)AgentRuntime.imService.createMessage(1, this.login, sender.getContactId());
    if (contact == null) {
      contact = (MrimContact)AgentRuntime.imService.createChatMessage(1, this.login, sender.getContactId());
    }
    if ((contact != null) && (!contact.isActive()))
    {
      contact.lock();
      contact.increment();
      AgentRuntime.imService.onChatMessageResult(contact, null, true);
    }
    AgentRuntime.imService.onIncomingFileStarted(sender); // the chat offers to accept
    AgentRuntime.imService.onIncomingFileError(sender); // and the status bar tells of the file
  }
  
  public static void registerFileReceiver(FileReceiver receiver, int state)
  {
    AgentRuntime.imService.onIncomingFileProgress(receiver, state);
  }
  
  public final void openMultiChat()
  {
    FileReceiver receiver = this.protocol != null ? this.protocol.getMultiChat() : null;
    if (receiver != null) {
      // the files go to the contact's folder of received files; the receiver accepts once it reaches the sender
      receiver.setFile(FileUtils.getReceivedFilesDir(this, receiver.getContact()));
      receiver.start();
    }
  }
  
  public final void closeMultiChat()
  {
    if (this.protocol != null)
    {
      this.protocol.closeMultiChat();
      AgentRuntime.imService.dismissFileNotice();
    }
  }
  
  public final void onFileReceived(FileReceiver sender)
  {
    AgentRuntime.imService.onIncomingFileDone(sender);
    addNotification(sender.getContactId(), 
      AgentRuntime.appContext.getString(R.string.file_receiving_files_saved_to_dir) + 
      " " + 
      sender.getFilePath(), System.currentTimeMillis());
  }
  
  public final void releaseMultiChat()
  {
    if (this.protocol != null)
    {
      this.protocol.releaseMultiChat();
      AgentRuntime.imService.dismissFileNoticeAlt();
    }
  }
  
  public final void releaseMultiChatSession()
  {
    if (this.protocol != null)
    {
      this.protocol.releaseMultiChatSession();
      AgentRuntime.imService.dismissFileNoticeAlt2();
    }
  }
  
  public final void onFileReceiveCancelled(FileReceiver sender)
  {
    AgentRuntime.imService.onIncomingFileCanceled(sender);
    addNotification(sender.getContactId(), 
      AgentRuntime.appContext.getString(R.string.file_sending_canceled_by_peer), System.currentTimeMillis());
  }
  
  public static void closeFileReceiver(FileReceiver sender)
  {
    AgentRuntime.imService.onIncomingFileStarted(sender);
  }
  
  /**
   * A second call before the task finishes replaces the target contact, so the first thumbnail
   * goes to the later contact.
   */
  public final void scheduleThumbnail(Contact contact, File file)
  {
    pendingFileContact = contact;
    new ThumbnailTask(this).execute(new File[] { file });
  }
  
  /**
   * The file is sent under its own name as the map key; the pending contact is cleared even when
   * it was already null.
   */
  @Override
  public final void loadFromFile(File thumbnailFile)
  {
    if (pendingFileContact != null)
    {
      LinkedHashMap files = new LinkedHashMap();
      files.put(thumbnailFile.getName(), thumbnailFile);
      sendFiles((MrimContact2)pendingFileContact, files);
    }
    pendingFileContact = null;
  }
  
  @Override
  public final void onAttached()
  {
    this.reconnectHandler = new Handler();
  }
  
  @Override
  public final void onConnectionFailed()
  {
    this.stopped = false;
    notifyStatus();
  }
  
  @Override
  public final void readFromBuffer(DataBuffer buffer) {}
  
  @Override
  public final void reset() {}
  
  /**
   * True only while the keep-alive timer exists and reports itself active.
   */
  @Override
  public final boolean isVisible()
  {
    return (this.mailSession != null) && (this.mailSession.isActive());
  }
  
  public final StatusEntry getStatusInfo()
  {
    return this.statusInfo;
  }
  
  /**
   * Changes the existing entry in place, so anyone holding getStatusInfo's object sees the new
   * values.
   */
  public final void setStatusInfo(String protoId, String title, int image)
  {
    this.statusInfo.setAll(protoId, title, image);
  }
  
  public final StatusTable getStatusRepository()
  {
    return this.statusRepository;
  }
  
  public final int getSessionCount()
  {
    return this.sessionCount;
  }
  
  /**
   * The image id comes from the service's mrim connection, and the drawable must be a
   * BitmapDrawable for the cast to hold.
   */
  @Override
  public final Bitmap getStatusIcon()
  {
    BitmapDrawable draw = 
      (BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(
      AgentRuntime.imService.getMrimConnection().getContactStatusImageId(this));
    return draw.getBitmap();
  }
  
  /**
   * The service's reconnect flag overrides every status with the updating text. Status 9 shows the
   * extended status text, and codes without a case return null.
   */
  @Override
  public final String getDescription()
  {
    if (AgentRuntime.imService.reconnectPending) {
      return AgentRuntime.appContext.getString(R.string.mrim_contact_status_name_updating);
    }
    switch (this.status)
    {
      default:
        return null;
      case 9:
        return this.statusInfo != null ? this.statusInfo.getText() : null;
      case 7:
      case 8:
        return AgentRuntime.appContext.getString(R.string.mrim_contact_status_name_connecting);
      case 1:
        return AgentRuntime.appContext.getString(R.string.mrim_contact_status_name_offline);
      case 2:
        return AgentRuntime.appContext.getString(R.string.mrim_contact_status_name_online);
      case 3:
        return AgentRuntime.appContext.getString(R.string.mrim_contact_status_name_away);
      case 4:
        return AgentRuntime.appContext.getString(R.string.mrim_contact_status_name_invisible);
      case 5:
        return AgentRuntime.appContext.getString(R.string.mrim_contact_status_name_chatready);
      case 6:
        return AgentRuntime.appContext.getString(R.string.mrim_contact_status_name_dnd);
    }
  }
  
  /**
   * The protocol must exist, because its sequence is read without a null check.
   */
  public final int getProtocolId()
  {
    return this.protocol.getSequence();
  }
  
  /**
   * Flags are written only when true; loadProperties reads a missing key as "0".
   */
  @Override
  public final void saveProperties(Properties props)
  {
    if (this.mrimAuthorized) {
      props.setProperty("MRIM was authorized", "1");
    }
    if (this.mailAuthorized) {
      props.setProperty("Mail was authorized", "1");
    }
    if (this.searchInfo != null) {
      this.searchInfo.save(props);
    }
  }
  
  /**
   * When mail is not authorized, the stored secret for this login is cleared. searchInfo must be
   * set, which the constructor does.
   */
  @Override
  public final void loadProperties(Properties props)
  {
    this.mrimAuthorized = props.getProperty("MRIM was authorized", "0").equals("1");
    this.mailAuthorized = props.getProperty("Mail was authorized", "0").equals("1");
    if (!this.mailAuthorized) {
      SettingsManager.saveSecret(this.login, null);
    }
    this.searchInfo.load(props);
  }
  
  /**
   * Matches only non-invitable, non-ICQ contacts that the base class also matches; other must be
   * an MrimContact2 once the first two checks pass.
   */
  @Override
  public final boolean isSameContact(Contact other)
  {
    return (!other.canInvite()) && ((super.isSameContact(other)) && (!((MrimContact2)other).isIcqContact()));
  }
  
  public final void sendCallData(String login, byte[] callId)
  {
    if (this.protocol != null) {
      this.protocol.sendCallData(login, callId);
    }
  }
  
  public final void sendCallInfo(CallInfo cid)
  {
    if (this.protocol != null) {
      this.protocol.sendCallAnswer(cid);
    }
  }
  
  public final void sendCallBytes(byte[] video, CallInfo audio)
  {
    if (this.protocol != null) {
      this.protocol.sendCallKeys(video, audio);
    }
  }
  
  public final void endCall(CallInfo cid)
  {
    if (this.protocol != null) {
      this.protocol.sendCallReject(cid);
    }
  }
  
  public final void requestVoiceCall()
  {
    if (this.protocol != null) {
      this.protocol.sendVoiceCallRequest();
    }
  }
  
  public final void startCall(CallInfo cInfo, byte[] call, byte[] seed, String cipherName, String hashName, String keyExStr)
  {
    if (this.protocol != null) {
      this.protocol.sendCallInit(cInfo, call, seed, cipherName, hashName, keyExStr);
    }
  }
  
  /**
   * Sent only while the protocol reports a connection, unlike the other call senders, which need
   * only a protocol.
   */
  public final void sendCallStatus(int id, String ic, int mci, int state, boolean audio, boolean video)
  {
    if ((this.protocol != null) && (this.protocol.isConnected())) {
      this.protocol.sendStatusReply(id, ic, mci, state, audio, video);
    }
  }
  
  public static void clearNotification(int peerId)
  {
    AgentRuntime.imService.setCallParam(peerId);
  }
}
