/*
 * Holds the state of one messaging account (protocol type 2) and hands most network actions to an
 * IcqProtocol that connect() creates on first use and then keeps; most delegating methods do
 * nothing while it is still null. Three ints describe status: state is the chosen status,
 * statusCode the connection state reported to imService, and phase is set to 3 while status 4 is
 * chosen. A name-keyed table of ProtocolAddress records, loaded from and saved to the "vislist"
 * property, sets the highlighted, muted and typing flags on contacts in updateVisibility.
 * writeBody/read persist the account and its counters, and writeHistory/readHistory persist groups
 * and contacts. Every UI or service notification goes through AgentRuntime.imService.
 */
package agent.mail.instantmessanger.icq;

import agent.mail.AgentRuntime;
import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.HistoryRecord;
import agent.mail.instantmessanger.KeepAliveTimer;
import agent.mail.instantmessanger.SettingsManager;
import agent.mail.instantmessanger.StatsSender;
import agent.mail.instantmessanger.icq.status.StatusInfo;
import agent.mail.instantmessanger.icq.status.StatusTextList;
import agent.mail.instantmessanger.icq.filetransfer.DirectConnection;
import agent.mail.instantmessanger.icq.filetransfer.FileTransfer;
import agent.mail.instantmessanger.mrim.packets.MrimPacketWriter;
import agent.mail.instantmessanger.transfer.ThumbnailTask;
import agent.mail.util.DataBuffer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;

public class IcqAccount extends Account {
  /**
   * Null until the first connect(); updateContactFlags and the unknown-sender path of
   * receiveMessage call it without checking.
   */
  private IcqProtocol protocol;
  /** Список записей видимости контактов */
  private final Hashtable<String, ArrayList<ProtocolAddress>> entries = new Hashtable<String, ArrayList<ProtocolAddress>>();
  /**
   * Set from outside; generateUniqueId never returns this value.
   */
  private int sessionFlags;
  /**
   * Starts at 4; setProtocolState sets it to 3 for status 4 and back to 4 when another status
   * replaces it, and writeBody persists it.
   */
  private int phase;
  /** Текущий статус */
  private int state;
  /** Текущее состояние соединения */
  private int statusCode;
  /**
   * Written first by writeBody, used as the account name in conversation lookups, and the fallback
   * for getNickname; setDisplayName overwrites it.
   */
  private String login;
  /**
   * Returned by getStatusText, replaced by setStatusMessage, and stored third by writeBody.
   */
  private String password;
  /** Отображаемое имя */
  private String nickname;
  /**
   * Set by connect() when it aborts the login; restoreState acts on it, and setProtocolState(1) or
   * clearReconnectPending clears it.
   */
  private boolean reconnectPending;
  /**
   * The state captured by connect() just before it drops the account to status 1, so that
   * restoreState can reapply it.
   */
  private int savedStatus;
  /**
   * Stored by setPendingCommand and replayed through setMood by runPendingCommand.
   */
  private int pendingCommand;
  /**
   * Only setProtocolState(1) clears this, so runPendingCommand replays the same command on every
   * call until the account reaches status 1.
   */
  private boolean hasPendingCommand;
  /** Количество загрузок списка контактов */
  private int listUpdateCount;
  /**
   * Counts calls to createHistoryItem made while a protocol exists; together with deliveryCount
   * and listUpdateCount it goes into readFromBuffer and is zeroed by reset().
   */
  private int messageCount;
  /**
   * Incremented once per receiveMessage call that is not dropped.
   */
  private int deliveryCount;
  /**
   * Incremented in notifyUserUpdate when a protocol exists.
   */
  private int eventCount;
  /**
   * Incremented each time deliverOrRemove hands a request to the service instead of the protocol.
   */
  private int unsentCount;
  private int contactAddCount;
  private int contactRemoveCount;
  /**
   * Used only by generateUniqueId.
   */
  private Random random;
  /**
   * Created after the first login attempt in connect(); it is stopped in setEnabled, suspended and
   * resumed by the keep-alive methods, and read by isVisible.
   */
  private KeepAliveTimer keepAliveTimer;
  /**
   * requestUpdate sets this after connect(); connect() and onConnectionFailed clear it. It decides
   * whether connection failures and timeouts reach imService or whether the keep-alive is resumed
   * instead.
   */
  private boolean suspended;
  /**
   * True after any setProtocolState call with a status other than 1; cleared by status 1,
   * setStatusCode and goOffline.
   */
  private boolean statusSent;
  /**
   * Set by sendFileTo and consumed once by loadFromFile.
   */
  private Contact pendingFileContact;
  private int initialStatus;
  private int connectionMode;

  /**
   * Defaults come from StatusTextList.loadDefault; read() replaces them from the stream for
   * version 5 and later.
   */
  private StatusTextList statusTexts;
  /**
   * Changed in place by setStatusInfo. A code of -1 or empty text makes getDescription fall back
   * to the name of statusCode.
   */
  private StatusInfo statusInfo;

  /**
   * Starts with state and statusCode at 1, which getDescription shows as offline, and with phase
   * 4. groupName and groupId receive a host name and port.
   */
  public IcqAccount() {
    initialStatus = -1;
    groupName = "login.icq.com";
    groupId = 5190;
    state = 1;
    statusCode = 1;
    phase = 4;
    // The seed mixes the clock with the thread hash, so two accounts created in the same
    // millisecond on different threads are likely to draw different id sequences.
    random = new Random(System.currentTimeMillis()
        ^ (long) Thread.currentThread().hashCode());
    statusTexts = StatusTextList.loadDefault(AgentRuntime.appContext);
    statusInfo = new StatusInfo();
    setSortOrder(2);
  }

  /**
   * Groups entries by name, and a new name gets a list sized for one entry. Duplicates are not
   * checked, so adding the same entry twice stores it twice.
   */
  public final void addEntry(ProtocolAddress entry) {
    ArrayList<ProtocolAddress> entries = this.entries
        .get(entry.name);
    if (entries == null) {
      entries = new ArrayList<ProtocolAddress>(1);
      this.entries.put(entry.name, entries);
    }
    entries.add(entry);
  }

  /**
   * Removes the argument, matched by equals(), from the list stored under its name. A name with no
   * list is ignored.
   */
  public final void removeEntry(ProtocolAddress entry) {
    ArrayList<ProtocolAddress> entries = this.entries
        .get(entry.name);
    if (entries != null) {
      for (int i = 0; i < entries.size(); i++) {
        if (entries.get(i).equals(entry)) {
          entries.remove(i);
          // Dropping the emptied list keeps the table free of empty lists, and the early return
          // ends the scan because that list is gone.
          if (entries.isEmpty()) {
            this.entries.remove(entry.name);
            return;
          }
        }
      }
    }
  }

  /**
   * Returns the first entry under the name whose minor equals the type, or null when none matches.
   * updateVisibility acts on minors 2, 3 and 14.
   */
  public final ProtocolAddress findEntry(String name, int type) {
    ArrayList<ProtocolAddress> entries = this.entries.get(name);
    if (entries != null) {
      for (ProtocolAddress entry : entries) {
        if (entry.minor == type) {
          return entry;
        }
      }
    }
    return null;
  }

  /**
   * Resets all three flags on every contact and then applies each entry stored under the contact's
   * id. Minor 2 sets highlighted and clears muted, minor 3 does the reverse, 14 sets typing, and
   * other minors change no flag. The later of a 2 and a 3 entry wins: a list [3, 2] ends with
   * highlighted true and muted false. Each entry that matches a contact gets flagged, and
   * saveProperties writes only flagged entries.
   */
  public final void updateVisibility() {
    ArrayList<ProtocolAddress> entries;
    for (Contact contact : contacts) {
      contact.highlighted = false;
      contact.muted = false;
      contact.typing = false;
      entries = this.entries.get(contact.getId());
      if (entries != null) {
        for (ProtocolAddress entry : entries) {
          switch (entry.minor) {
            case 2:
              contact.highlighted = true;
              contact.muted = false;
              break;
            case 3:
              contact.highlighted = false;
              contact.muted = true;
              break;
            case 14:
              contact.typing = true;
              break;
          }
          entry.flagged = true;
        }
      }
    }
    // Posts event 43 only while a protocol exists that is not yet ready.
    if (protocol != null && !protocol.ready) {
      AgentRuntime.imService.notifyEvent(43, 0, 0, null);
    }
  }

  /**
   * Contact flags keep their old values until updateVisibility runs again.
   */
  public final void clearEntries() {
    entries.clear();
  }

  /**
   * Просто отключается от сервера
   */
  @Override
  public final void disconnect() {
    // Passing true also moves the account to status 1 after the logout.
    setEnabled(true);
  }

  /**
   * Always logs out any protocol and stops the keep-alive timer. The argument only decides whether
   * the account also drops to status 1 through setProtocolState, which resets statusCode,
   * statusSent, the pending command and reconnectPending.
   */
  @Override
  public final void setEnabled(boolean closeConnection) {
    if (protocol != null) {
      protocol.logout();
    }
    if (keepAliveTimer != null) {
      keepAliveTimer.stop();
    }
    if (closeConnection) {
      setProtocolState(1);
    }
  }

  /**
   * Picks the group with id -1 from the given list; createContact places new pending contacts in
   * that group.
   */
  @Override
  protected final ContactItem createGroup(ArrayList groups) {
    return ContactItem.findById(groups, -1);
  }

  /**
   * The cast means any non-IcqContact stored under the key would raise ClassCastException.
   */
  public final IcqContact findContact(String uin) {
    Contact contact = findByKey(uin);
    return (contact != null ? (IcqContact) contact : null);
  }

  @Override
  public final String getLogin() {
    return login;
  }

  /**
   * Falls back to the login when no nickname is set. writeBody stores this resolved value, so
   * after a save-and-read cycle the nickname equals the login when none was set.
   */
  @Override
  public final String getNickname() {
    return (nickname == null ? login : nickname);
  }

  /**
   * Returns the field that setStatusMessage writes and writeBody stores third.
   */
  @Override
  public final String getStatusText() {
    return password;
  }

  /**
   * The same value 2 is passed as the first argument to createMessage and createChatMessage
   * throughout this class.
   */
  @Override
  public final int getProtocolType() {
    return 2;
  }

  /**
   * Ignores the path; this account keeps no avatar path.
   */
  @Override
  public final void setAvatarPath(String path) {
  }

  /**
   * Sends the text through the protocol and returns the message it produces. With no protocol it
   * returns null and counts nothing. With a protocol the counter rises even if the protocol
   * returns null.
   */
  @Override
  public final HistoryRecord createHistoryItem(Contact contact, String text) {
    IcqMessage message = null;
    if (protocol != null) {
      message = protocol.sendTextMessage((IcqContact) contact, text);
      messageCount++;
    }
    return message;
  }

  @Override
  public final void readHistory(DataInputStream in, int version, int groupCount)
      throws IOException {
    int gid;
    String name;
    boolean expanded;
    IcqGroup group;
    int contactCount;
    IcqContact contact;

    // Version 0 uses the caller's group count. Any other version reads the count from the stream
    // and ignores the argument.
    if (version != 0) {
      groupCount = in.readInt();
    }

    ArrayList<ContactItem> groups = new ArrayList<ContactItem>(groupCount);
    for (int i = 0; i < groupCount; i++) {
      gid = in.readInt(); // Id группы
      name = in.readUTF(); // Название группы
      expanded = in.readBoolean();
      group = new IcqGroup(name, this, gid);
      group.setExpanded(expanded);
      groups.add(group);
    }

    // Ensures a group with id 0 always exists, creating the localized "other" group when the
    // stream had none. It is the default passed to IcqContact.readFrom.
    ContactItem defaultGroup = ContactItem.findById(groups, 0);
    if (defaultGroup == null) {
      defaultGroup = new IcqGroup(AgentRuntime.appContext
          .getString(R.string.icq_protocol_group_name_other), this, 0);
      groups.add(defaultGroup);
    }

    contactCount = in.readInt(); // Количество контактов
    ArrayList<Contact> contacts = new ArrayList<Contact>(contactCount);
    for (int i = 0; i < contactCount; i++) {
      contact = IcqContact.readFrom(this, in, groups, (IcqGroup) defaultGroup);
      // From version 10 on, each contact is followed by a properties block. writeHistory always
      // writes that block, so its output matches the layout of version 10 and later.
      if (version >= 10) {
        Properties props = new Properties();
        SettingsManager.readProperties(props, in);
        contact.loadProperties(props);
      }
      contacts.add(contact);
    }
    // Replaces the account's groups and contacts with what was read.
    updateContacts(contacts, groups);
  }

  @Override
  public final boolean isOnline() {
    return protocol != null && protocol.isConnected();
  }

  /**
   * States 7 and 8 both count as connecting. getDescription gives them the same text, and
   * setProtocolState does not copy them into the sort order.
   */
  @Override
  public final boolean isConnecting() {
    return state == 7 || state == 8;
  }

  /**
   * The order must match read(): login, nickname, password, checked flag, phase, state, seven
   * counters (version 3 and later), status code and text plus status texts (5 and later), and sort
   * order (7 and later). read() with loadDetails true and version 7 or later restores every field.
   */
  @Override
  protected final void writeBody(DataOutputStream out) throws IOException {
    out.writeUTF(login);
    out.writeUTF(getNickname());
    out.writeUTF(password);
    out.writeBoolean(checked);
    out.writeInt(phase);
    out.writeInt(state);
    out.writeInt(listUpdateCount);
    out.writeInt(messageCount);
    out.writeInt(deliveryCount);
    out.writeInt(eventCount);
    out.writeInt(unsentCount);
    out.writeInt(contactAddCount);
    out.writeInt(contactRemoveCount);
    StatusInfo st = statusInfo;
    out.writeInt(st.code);
    out.writeUTF(st.text);
    statusTexts.write(out);
    out.writeInt(sortOrder);
  }

  /**
   * With loadDetails false, reading stops after state and leaves any following fields unread in
   * the stream. Older versions keep zero counters, the constructor's default status info and the
   * default status texts.
   */
  public static final IcqAccount read(boolean loadDetails, int version,
      DataInputStream in) throws IOException {
    IcqAccount acc = new IcqAccount();
    acc.login = in.readUTF();
    acc.nickname = in.readUTF();
    acc.password = in.readUTF();
    acc.setChecked(in.readBoolean());
    // setPhase finds no protocol on a freshly built account, so no presence refresh happens here.
    acc.setPhase(in.readInt());
    acc.state = in.readInt();
    if (loadDetails) {
      if (version >= 3) {
        acc.listUpdateCount = in.readInt();
        acc.messageCount = in.readInt();
        acc.deliveryCount = in.readInt();
        acc.eventCount = in.readInt();
        acc.unsentCount = in.readInt();
        acc.contactAddCount = in.readInt();
        acc.contactRemoveCount = in.readInt();
      }
      if (version >= 5) {
        int st = in.readInt();
        String text = in.readUTF();
        acc.statusInfo = new StatusInfo(st, text);
        acc.statusTexts = StatusTextList.read(in);
      }
      if (version >= 7) {
        acc.setSortOrder(in.readInt());
      }
    }
    return acc;
  }

  /**
   * Only groups whose visible flag is false are saved. They are counted in a first pass so that
   * the written count matches the groups that follow it.
   */
  @Override
  public final void writeHistory(DataOutputStream out) throws IOException {
    int groupCount = 0;
    for (ContactItem group : rawContacts) {
      if (!group.visible) {
        groupCount++;
      }
    }
    out.writeInt(groupCount); // Количество групп
    for (ContactItem group : rawContacts) {
      if (!group.visible) {
        group.writeTo(out);
      }
    }
    out.writeInt(contacts.size()); // Количество контактов
    // Every contact is written, each followed by its properties block.
    for (Contact contact : contacts) {
      contact.writeTo(out);
      Properties props = new Properties();
      contact.saveProperties(props);
      SettingsManager.writeProperties(props, out);
    }
  }

  @Override
  public final void setDisplayName(String displayName) {
    // Overwrites the login field.
    login = displayName;
  }

  @Override
  public final void setStatusMessage(String text) {
    // Overwrites the password field, which getStatusText returns.
    password = text;
  }

  @Override
  public final void connect() {
    suspended = false;
    // The online-account check runs only when the network is available. Without a network the
    // login proceeds directly.
    if (AgentRuntime.imService.isNetworkAvailable()) {
      int size0 = AgentRuntime.imService.countAccountsOfType(1);
      int size1 = AgentRuntime.imService.countOnlineMrimAccounts();
      // With no online account from countOnlineMrimAccounts, the login is abandoned. The service
      // gets an auth request when accounts of type 1 exist, and an auth-denied notice otherwise.
      if (size1 == 0) {
        if (size0 > 0) {
          AgentRuntime.imService.notifyAuthRequest();
        } else {
          AgentRuntime.imService.notifyAuthDenied();
        }
        // state must be captured before setEnabled(true), because setProtocolState(1) overwrites
        // it. reconnectPending must be set afterward, because that same call clears it.
        int savedStatus = this.state;
        setEnabled(true);
        this.savedStatus = savedStatus;
        reconnectPending = true;
        return;
      }
    }
    if (protocol == null) {
      protocol = new IcqProtocol(this);
    }
    // The connection state becomes 8 and is saved before the login begins.
    statusCode = 8;
    AgentRuntime.imService.saveAccountState((Account) this,
        statusCode);
    protocol.login();
    // The timer is created once and then reused by later connects.
    if (keepAliveTimer == null) {
      keepAliveTimer = new KeepAliveTimer(this);
    }
  }

  public final void addGroupContact(IcqGroup group, String uin,
      String nickname, String message) {
    if (protocol != null) {
      protocol.addGroupContact(group, uin, nickname, message);
    }
  }

  /**
   * Clears each contact's position and reports the account as disconnected, but leaves state
   * unchanged so the chosen status survives.
   */
  public final void goOffline() {
    Iterator<Contact> iterator = contacts.iterator();
    while (iterator.hasNext()) {
      Contact contact = iterator.next();
      contact.setPosition(-1);
    }
    statusCode = 1;
    statusSent = false;
    AgentRuntime.imService.saveAccountState((Account) this, 1);
    statusSent = false;
    AgentRuntime.imService.onAccountDisconnected(this);
  }

  /**
   * Maps login rejection codes to notices. Code 1 reports a multiple login, 4, 5, 7 and 8 report
   * invalid login data, 21 and 22 too many connections from one address, and 24, 29 and 607 too
   * many attempts. Code 330 reacts only when sub is 3011, and any other sub produces no
   * notification. All remaining codes show the unknown-error text.
   */
  public final void handleLoginError(int code, int sub) {
    String message;
    switch (code) {
      case 1:
        message = AgentRuntime.appContext
            .getString(R.string.icq_protocol_login_reject_multiple_login);
        AgentRuntime.imService.showLoginError(this, message);
        break;

      case 4:
      case 5:
        AgentRuntime.imService.onLoginInvalid(this);
        break;

      case 7:
      case 8:
        AgentRuntime.imService.onLoginInvalid(this);
        break;

      case 21:
      case 22:
        message = AgentRuntime.appContext
            .getString(R.string.icq_protocol_login_reject_to_many_ip);
        AgentRuntime.imService.showLoginError(this, message);
        break;

      case 24:
      case 29:
      case 607:
        message = AgentRuntime.appContext
            .getString(R.string.icq_protocol_login_reject_to_many_attempt);
        AgentRuntime.imService.showLoginError(this, message);
        break;

      case 330:
        if (sub == 3011) {
          message = AgentRuntime.appContext
              .getString(R.string.icq_protocol_login_reject_invalid_login_or_password);
          AgentRuntime.imService.onLoginInvalid(this);
        }
        break;

      default:
        message = AgentRuntime.appContext
            .getString(R.string.icq_protocol_login_reject_unknown_error);
        AgentRuntime.imService.showLoginError(this, message);
    }
  }

  /**
   * Keeps the low 16 bits: -1 gives 65535 and 70000 gives 4464.
   */
  public static final int unsignedShort(int value) {
    return (value & 0xFFFF);
  }

  public final int getConnectionMode() {
    return connectionMode;
  }

  public final void setConnectionMode(int connectionMode) {
    this.connectionMode = connectionMode;
  }

  public final int getStatusCode() {
    return statusCode;
  }

  /**
   * @return текущий статус
   */
  @Override
  public final int getStatus() {
    return state;
  }

  /**
   * Stores the status. For any status other than 1, 7 or 8 it also becomes the sort order.
   * Whenever a protocol exists, onLoginSuccess is called on every status change.
   */
  @Override
  public final void setProtocolState(int status) {
    state = status;
    if (status != 1 && status != 7 && status != 8) {
      setSortOrder(status);
    }
    if (protocol != null) {
      protocol.onLoginSuccess();
    }
    // Status 4 forces phase 3, and any other status turns phase 3 back into 4 while leaving other
    // phase values alone. For example, 4 followed by 2 goes from phase 3 to 4, and each change
    // refreshes presence.
    if (status == 4) {
      setPhase(3);
    } else if (phase == 3) {
      setPhase(4);
    }
    AgentRuntime.imService.saveAccountState((Account) this,
        status);
    // Status 1 resets the connection state and clears statusSent, the pending command and
    // reconnectPending. Any other status marks statusSent.
    if (status == 1) {
      statusCode = 1;
      statusSent = false;
      hasPendingCommand = false;
      reconnectPending = false;
    } else {
      statusSent = true;
    }
  }

  /**
   * Changes only the connection state, not the chosen status. It clears statusSent and saves the
   * new code.
   */
  public final void setStatusCode(int code) {
    statusCode = code;
    statusSent = false;
    AgentRuntime.imService.saveAccountState((Account) this,
        code);
  }

  public final void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public final void setSessionFlags(int sessionFlags) {
    this.sessionFlags = sessionFlags;
  }

  public final int getSessionFlags() {
    return sessionFlags;
  }

  /**
   * Installs the downloaded list, reports the login, counts one list load and sends a stats
   * request made of the app version, the stats GUID, "0" and the login.
   */
  public final void onContactsLoaded(ArrayList<Contact> contacts,
      ArrayList<ContactItem> groups) {
    updateContacts(contacts, groups);
    AgentRuntime.imService.onAccountLoggedIn(this);
    listUpdateCount++;
    new StatsSender(AgentRuntime.appContext
        .getString(R.string.app_version), AppStats
        .getStatGuid(PreferenceManager
            .getDefaultSharedPreferences(AgentRuntime.appContext)), "0", login)
        .execute();
  }

  /**
   * Only the login and password are set. Everything else keeps the constructor's defaults.
   */
  public static final IcqAccount create(String login, String password) {
    IcqAccount acc = new IcqAccount();
    acc.login = login;
    acc.password = password;
    return acc;
  }

  /**
   * Type 1 drops to status 1. Types 2 to 6 set that status, refresh the account in the UI and
   * connect when offline, and any other type is ignored. For example, setMood(3) while offline
   * runs setProtocolState(3) and then connect(), which may still fall back to status 1 with
   * reconnectPending set.
   */
  @Override
  public final void setMood(int type) {
    switch (type) {
      case 1:
        setEnabled(true);
        break;
      case 2:
        setProtocolState(2);
        AgentRuntime.imService.updateAccount(this);
        if (!isOnline()) {
          connect();
        }
        break;
      case 3:
        setProtocolState(3);
        AgentRuntime.imService.updateAccount(this);
        if (!isOnline()) {
          connect();
        }
        break;
      case 4:
        setProtocolState(4);
        AgentRuntime.imService.updateAccount(this);
        if (!isOnline()) {
          connect();
        }
        break;
      case 5:
        setProtocolState(5);
        AgentRuntime.imService.updateAccount(this);
        if (!isOnline()) {
          connect();
        }
        break;
      case 6:
        setProtocolState(6);
        AgentRuntime.imService.updateAccount(this);
        if (!isOnline()) {
          connect();
        }
        break;
    }
  }

  public static void updateContactState(IcqContact contact, int oldState,
      int state) {
    AgentRuntime.imService
        .onContactStatusChanged(contact, oldState, state);
  }

  /**
   * Returns false and sends nothing when all three flags already match. Otherwise it asks the
   * protocol for the change and returns true without touching the local flags. It calls the
   * protocol without a null check, so it is only valid after connect() has created one.
   */
  public final boolean updateContactFlags(IcqContact contact,
      boolean highlighted, boolean muted, boolean typing) {
    if (contact.highlighted == highlighted && contact.muted == muted
        && contact.typing == typing) {
      return false;
    }
    protocol.requestContactStatus(contact, highlighted, muted, typing);
    return true;
  }

  public static void setSyncTime(long nextTime) {
    AgentRuntime.imService.setContactListTimestamp(nextTime);
  }

  /**
   * Tries an existing conversation first. If there is none and the sender is a known contact
   * flagged typing by a minor-14 entry, the message is dropped and not counted.
   */
  public final void receiveMessage(String uin, String text, long time,
      long textIndex) {
    IcqConversation node = (IcqConversation) AgentRuntime.imService
        .createMessage(2, login, uin);
    if (node == null) { // Проверяем, нужно ли блокировать приём сообщения
      Contact contact = findByKey(uin);
      if (contact != null && contact.typing) {
        return;
      }
      node = (IcqConversation) AgentRuntime.imService
          .createChatMessage(2, login, uin);
    }
    // Delivery wraps the text as a message of type 1, adds it to the conversation, locks it and
    // reports the result.
    if (node != null) {
      IcqMessage message = new IcqMessage(1, 1, text, time, textIndex);
      node.joinGroup(message);
      node.lock();
      AgentRuntime.imService.onChatMessageResult(node,
          message, true);
    } else {
      // When no conversation could be obtained, a new pending contact named by the uin is added,
      // the conversation is retried, and on success the protocol is asked for the sender's
      // nickname.
      IcqContact contact = (IcqContact) createContact(uin, uin, true);
      node = (IcqConversation) AgentRuntime.imService.createChatMessage(
          2, login, uin);
      if (node != null) {
        IcqMessage message = new IcqMessage(1, 1, text, time, textIndex);
        node.joinGroup(message);
        node.lock();
        AgentRuntime.imService.onChatMessageResult(node,
            message, true);
        protocol.requestNickname(contact);
      }
      AgentRuntime.imService.notifyAccountListChanged();
    }
    // Counts every path except the dropped message.
    deliveryCount++;
  }

  public final int getPhase() {
    return phase;
  }

  /**
   * Every change refreshes presence when a protocol exists.
   */
  public final void setPhase(int phase) {
    this.phase = phase;
    if (protocol != null) {
      protocol.refreshPresence();
    }
  }

  public final boolean isStatusSent() {
    return statusSent;
  }

  /**
   * Reports false until a protocol exists; isProtocolLoggingIn below does the same.
   */
  public final boolean isProtocolConnecting() {
    return (protocol != null) ? protocol.isConnecting() : false;
  }

  public final boolean isProtocolLoggingIn() {
    return (protocol != null) ? protocol.isLoggingIn() : false;
  }

  /**
   * Saves the account state with -1 instead of a concrete status.
   */
  public final void refreshStatus() {
    AgentRuntime.imService.saveAccountState((Account) this,
        -1);
  }

  public final void suspendKeepAlive() {
    if (keepAliveTimer != null) {
      keepAliveTimer.suspend();
    }
  }

  /**
   * Drops to status 1 and then passes the reason to onDoubleLoginIcq.
   */
  public final void disconnectWithReason(int reasonId) {
    setEnabled(true);
    AgentRuntime.imService.onDoubleLoginIcq(this,
        reasonId);
  }

  /**
   * Draws random ids until one is free. An id is rejected when it equals sessionFlags, the item id
   * of any raw contact-list item, the major value of any address entry, or the item id of any
   * contact.
   */
  public final int generateUniqueId() {
    int id;
    ProtocolAddress address;
    boolean uniqueId;
    do {
      // Диапазон допустимых значений для ID записи
      id = (random.nextInt() & 0x6FFF) + 0x1000;
      if (id != sessionFlags) {
        uniqueId = true;
        for (ContactItem item : rawContacts) {
          if (item.getItemId() == id) {
            uniqueId = false;
            break;
          }
        }
        if (uniqueId) {
          address = null;
          label: for (String name : entries.keySet()) {
            ArrayList<ProtocolAddress> entries = this.entries.get(name);
            for (ProtocolAddress entry : entries) {
              if (entry.major == id) {
                address = entry;
                break label;
              }
            }
          }
          // A matching address entry leaves the id rejected, so the loop draws again.
          if (address == null) {
            for (Contact contact : contacts) {
              if (contact.getItemId() == id) {
                uniqueId = false;
                break;
              }
            }
            if (uniqueId) {
              break;
            }
          }
        }
      }
    } while (true);
    return id;
  }

  /**
   * Passes the bytes to the protocol unchanged, and does nothing without one.
   */
  public final void processPacket(byte[] data) {
    if (protocol != null) {
      protocol.sendRawPayload(data);
    }
  }

  public final void notifyUi(int type, int code, String message, int param1,
      String param2) {
    AgentRuntime.imService.onIcqEvent(this, type, code,
        message, param1, param2);
  }

  public final void requestAuthorization() {
    if (protocol != null) {
      protocol.requestAuthorization();
    }
  }

  /**
   * Acts only after connect() aborted a login. It reapplies the saved status and connects if
   * offline. reconnectPending stays set unless the saved status is 1, so a later call repeats the
   * attempt until clearReconnectPending runs.
   */
  public final void restoreState() {
    if (reconnectPending) {
      setProtocolState(savedStatus);
      if (!isOnline()) {
        connect();
      }
    }
  }

  public final void clearReconnectPending() {
    reconnectPending = false;
  }

  public final void setPendingCommand(int command) {
    pendingCommand = command;
    hasPendingCommand = true;
  }

  /**
   * Does not clear the flag. setMood(1) does clear it, through setEnabled and setProtocolState(1).
   */
  public final void runPendingCommand() {
    if (hasPendingCommand) {
      setMood(pendingCommand);
    }
  }

  public static void notifyUserInfo(SnacUserInfo user) {
    AgentRuntime.imService.setIcqAccountRequest(user);
  }

  /**
   * A NumberFormatException from the protocol is swallowed, so the add is silently dropped.
   */
  public final void addContactToGroup(String uin, String nickname,
      IcqGroup group, String message) {
    if (protocol != null) {
      try {
        protocol.addContact(uin, nickname, group, message);
      } catch (NumberFormatException ignored) {}
    }
  }

  /**
   * Forwards the user info and counts an event only when a protocol exists.
   */
  public final void notifyUserUpdate(SnacUserInfo user) {
    if (protocol != null) {
      protocol.handleAuthorization(user);
      eventCount++;
    }
  }

  /**
   * Only flag 1 counts as an accept and clears the unauthorized mark; every other flag produces
   * the decline text. An unknown uin produces nothing. The text is part1, a space, the uin, the
   * title in parentheses and part2: uin 12345 with title N gives "part1 12345 (N) part2".
   */
  public final void handleAuthReply(String uin, int flag) {
    IcqContact contact = findContact(uin);
    if (flag == 1 && contact != null) {
      contact.setUnauthorized(false);
    }
    if (contact != null) {
      String message;
      String name = contact.getTitle();
      if (flag == 1) {
        message = AgentRuntime.appContext
            .getString(R.string.icq_protocol_auth_reply_accept_part1)
            + ' '
            + uin
            + " ("
            + name
            + ") "
            + AgentRuntime.appContext
                .getString(R.string.icq_protocol_auth_reply_accept_part2);
      } else {
        message = AgentRuntime.appContext
            .getString(R.string.icq_protocol_auth_reply_decline_part1)
            + ' '
            + uin
            + " ("
            + name
            + ") "
            + AgentRuntime.appContext
                .getString(R.string.icq_protocol_auth_reply_decline_part2);
      }
      AgentRuntime.imService.notifyAlertText(message);
    }
  }

  public static void notifyMessage(SnacMessage message) {
    // Posts event 83 with the message; clearNotification below posts event 84 with none.
    AgentRuntime.imService.notifyEvent(83, 0, 0, message);
  }

  public static void clearNotification() {
    AgentRuntime.imService.notifyEvent(84, 0, 0, null);
  }

  public final void notifyEvent(int event) {
    AgentRuntime.imService.onImErrorStatus(event, this);
  }

  /**
   * The contact may be null when the uin is unknown; it is passed to onContactUpdated as found.
   */
  public final void removeContactRemoval(GroupCreateRequest removal) {
    IcqContact icqContact = findContact(removal.getUin());
    AgentRuntime.imService.onContactUpdated(icqContact, true);
  }

  /**
   * Builds a contact with the item id, group and authorization flag taken from the pending info.
   * Any existing contact with that uin is removed first, so findByKey never sees two.
   */
  public final void addContactInfo(PendingContact contactInfo) {
    IcqContact contact = new IcqContact(contactInfo.getUin(), this, contactInfo.getItemId(),
        contactInfo.getGroup().getItemId(), false);
    contact.setNickname(contactInfo.getName());
    contact.menuItem = contactInfo.getGroup();
    contact.setUnauthorized(contactInfo.isAuthRequired());
    IcqContact oldContact = findContact(contactInfo.getUin());
    if (oldContact != null) {
      this.removeContact(oldContact);
    }
    addContact(contact);
  }

  /**
   * Unknown or pending contacts, or a missing protocol, turn the request into an auth request for
   * the service and count it as unsent. Otherwise the protocol removes the contact by uin.
   */
  public final void deliverOrRemove(String uin, String message) {
    IcqContact contact = findContact(uin);
    if (contact == null || contact.isPending() || protocol == null) {
      AgentRuntime.imService.onIcqAuthRequest(this, uin,
          message);
      unsentCount++;
    } else {
      protocol.removeContactByUin(contact);
    }
  }

  /**
   * Forwards to the protocol's requestAuthorizationFor.
   */
  public final void removeFromServer(IcqContact icqContact) {
    if (protocol != null) {
      protocol.requestAuthorizationFor(icqContact);
    }
  }

  /**
   * A pending contact exists only locally, so it is removed here and its conversation and the list
   * view are refreshed. Other contacts are removed through the protocol, and without a protocol
   * nothing happens.
   */
  public final void removeContactEntry(IcqContact contact) {
    if (contact.isPending()) {
      removeContact(contact);
      ContactListNode node = AgentRuntime.imService.createMessage(
          2, contact.getAccountName(), contact.getId());
      AgentRuntime.imService.updateMessage(node);
      AgentRuntime.imService.onContactBlinking(contact);
      AgentRuntime.imService.notifyAccountListChanged();
    } else if (protocol != null) {
      protocol.removeContact(contact);
    }
  }

  /**
   * Performs the same local removal and refresh as the pending branch of removeContactEntry,
   * whether or not the contact is pending.
   */
  public final void deleteContact(IcqContact contact) {
    removeContact(contact);
    ContactListNode node = AgentRuntime.imService.createMessage(
        2, contact.getAccountName(), contact.getId());
    AgentRuntime.imService.updateMessage(node);
    AgentRuntime.imService.onContactBlinking(contact);
    AgentRuntime.imService.notifyAccountListChanged();
  }

  public static void refreshContactsView() {
    AgentRuntime.imService.notifyAccountListChanged();
  }

  /**
   * Renames only locally and sends nothing to the server.
   */
  public static void renameContact(IcqContact contact, String nickname) {
    contact.setNickname(nickname);
    AgentRuntime.imService.onContactBlinking(contact);
    AgentRuntime.imService.notifyAccountListChanged();
  }

  public static void refreshContactsTree() {
    AgentRuntime.imService.notifyAccountListChanged();
  }

  /**
   * A pending contact is renamed locally, and any other contact through the protocol. Without a
   * protocol a non-pending contact keeps its name.
   */
  public final void updateContactName(IcqContact contact, String nickname) {
    if (contact.isPending()) {
      contact.setNickname(nickname);
      AgentRuntime.imService.onContactBlinking(contact);
      AgentRuntime.imService.notifyAccountListChanged();
    } else if (protocol != null) {
      protocol.renameContact(contact, nickname);
    }
  }

  public final void removeAccountUin(String uin) {
    if (protocol != null) {
      protocol.removeUin(uin);
    }
  }

  public final void resumeKeepAlive() {
    if (keepAliveTimer != null) {
      keepAliveTimer.resume();
    }
  }

  /**
   * Reports a connect failure unless requestUpdate marked the account suspended, in which case
   * only the keep-alive is resumed.
   */
  public final void refreshOrResume() {
    if (!suspended) {
      AgentRuntime.imService.onConnectFailed(this);
    } else {
      resumeKeepAlive();
    }
  }

  /**
   * Timeouts are reported with the current state, and not while suspended.
   */
  public final void notifyState() {
    if (!suspended) {
      AgentRuntime.imService.onConnectTimeout(this, state);
    }
  }

  /**
   * The order matters: connect() clears suspended, so the flag has to be set after it.
   */
  @Override
  public final void requestUpdate() {
    connect();
    suspended = true;
  }

  public final void countContactAdd() {
    contactAddCount++;
  }

  public final void countContactRemove() {
    contactRemoveCount++;
  }

  /**
   * Ignored for unknown, pending or unauthorized contacts. Status 0 closes and 2 opens the
   * contact, and other values keep the current state but still send the notification.
   */
  public final void setContactStatus(String uin, int status) {
    IcqContact contact = findContact(uin);
    if (contact != null && !contact.isPending() && !contact.isUnauthorized()) {
      if (status == 0) {
        contact.setOpened(false);
      } else if (status == 2) {
        contact.setOpened(true);
      }
      AgentRuntime.imService.notifyContactEvent(contact);
    }
  }

  public final void allowContact(IcqContact icqContact) {
    if (protocol != null) {
      protocol.allowContact(icqContact);
    }
  }

  public final void blockContact(IcqContact icqContact) {
    if (protocol != null) {
      protocol.blockContact(icqContact);
    }
  }

  public final void sendFiles(IcqContact icqContact, File[] files) {
    if (protocol != null) {
      protocol.startFileSend(icqContact, files);
    }
  }

  public final FileTransfer getActiveFileTransfer() {
    return (protocol != null ? protocol.getFileTransfer() : null);
  }

  public static void releaseFileTransfer(FileTransfer transfer) {
    AgentRuntime.imService.onIcqFileDone(transfer);
  }

  public static void notifyFileEvent(int event) {
    AgentRuntime.imService.notifyIcqFileStatus(event);
  }

  /**
   * Reports the decline and adds a notice to the contact's conversation.
   */
  public final void declineFileTransfer(FileTransfer transfer) {
    AgentRuntime.imService.onIcqFileDeclined(transfer);
    addFileMessage(transfer.getContactName(),
        AgentRuntime.appContext.getString(R.string.file_sending_declined),
        System.currentTimeMillis());
  }

  /**
   * Reuses an existing conversation or creates one, and drops the notice when neither is
   * available. Notices use message type 2 with index -1 and, unlike receiveMessage, send no result
   * callback.
   */
  public final void addFileMessage(String uin, String message, long date) {
    IcqConversation node = (IcqConversation) AgentRuntime.imService.createMessage(
        2, login, uin);
    if (node == null) {
      node = (IcqConversation) AgentRuntime.imService.createChatMessage(
          2, login, uin);
    }
    if (node != null) {
      IcqMessage fileMessage = new IcqMessage(2, 1, message, date, -1L);
      node.attachToGroup(fileMessage, false);
      node.lock();
    }
  }

  /**
   * Chooses between two completion strings by whether exactly one file was sent.
   */
  public final void finishFileTransfer(FileTransfer transfer) {
    AgentRuntime.imService.onIcqFileFinished(transfer);
    if (transfer.getFileCount() == 1) {
      addFileMessage(transfer.getContactName(),
          AgentRuntime.appContext
              .getString(R.string.files_sending_completed_success),
          System.currentTimeMillis());
    } else {
      addFileMessage(transfer.getContactName(),
          AgentRuntime.appContext
              .getString(R.string.file_sending_completed_success),
          System.currentTimeMillis());
    }
  }

  public final void cancelFileTransfer() {
    if (protocol != null) {
      protocol.cancelFileTransfer();
    }
  }

  /**
   * Makes sure a conversation exists. An inactive conversation is incremented, locked and reported
   * with a null message before the incoming transfer is announced.
   */
  public final void finishDirectConnection(DirectConnection connection) {
    String uin = connection.getContactId();
    IcqConversation node = (IcqConversation) AgentRuntime.imService
        .createMessage(2, login, uin);
    if (node == null) {
      node = (IcqConversation) AgentRuntime.imService
          .createChatMessage(2, login, uin);
    }
    if (node != null && !node.isActive()) {
      node.increment();
      node.lock();
      AgentRuntime.imService.onChatMessageResult(node,
          null, true);
    }
    AgentRuntime.imService.onIcqIncomingStarted(connection); // the chat offers to accept
    AgentRuntime.imService.showIcqIncomingNotification(connection); // and the status bar tells of the file
  }

  public final DirectConnection getActiveDirectConnection() {
    return (protocol != null ? protocol.getDirectConnection() : null);
  }

  public static void releaseDirectConnection(DirectConnection connection) {
    AgentRuntime.imService.onIcqIncomingStarted(connection);
  }

  public static void notifyDirectConnection(
      DirectConnection dc, int event) {
    AgentRuntime.imService.onIcqIncomingProgress(dc, event);
  }

  public final void closeFileTransfer() {
    if (protocol != null) {
      protocol.closeFileTransfer();
    }
  }

  /**
   * This variant and the two below differ in which file notice they dismiss. Without a protocol
   * they neither close nor dismiss anything.
   */
  public final void closeFileTransferAndReset() {
    if (protocol != null) {
      protocol.closeFileTransfer();
      AgentRuntime.imService.dismissIcqFileNotice();
    }
  }

  public final void closeDirectConnectionAndNotify() {
    if (protocol != null) {
      protocol.closeDirectConnection();
      AgentRuntime.imService.dismissIcqFileNoticeAlt();
    }
  }

  public final void closeDirectConnectionQuietlyAndNotify() {
    if (protocol != null) {
      protocol.closeDirectConnectionQuietly();
      AgentRuntime.imService.dismissIcqFileNoticeAlt2();
    }

  }

  /**
   * The notice reads as the saved-to text, a space and the connection's file path.
   */
  public final void saveReceivedFiles(DirectConnection connection) {
    AgentRuntime.imService.onIcqIncomingDone(connection);
    addFileMessage(connection.getContactId(),
        AgentRuntime.appContext
            .getString(R.string.file_receiving_files_saved_to_dir) + ' '
            + connection.getFilePath(), System.currentTimeMillis());
  }

  /**
   * Remembers the contact and starts a ThumbnailTask on the file. A second call before
   * loadFromFile replaces the remembered contact.
   */
  public final void sendFileTo(Contact contact, File f) {
    pendingFileContact = contact;
    new ThumbnailTask(this).execute(new File[] { f });
  }

  /**
   * Sends the file to the contact stored by sendFileTo, then clears it so a repeated callback
   * sends nothing.
   */
  @Override
  public final void loadFromFile(File f) {
    if (pendingFileContact != null) {
      File[] files = new File[1];
      files[0] = f;
      sendFiles((IcqContact) pendingFileContact, files);
    }
    pendingFileContact = null;
  }

  /**
   * Clearing suspended first means notifyState always reports the timeout here.
   */
  @Override
  public final void onConnectionFailed() {
    suspended = false;
    notifyState();
  }

  /**
   * False before the first connect(), because the timer does not exist yet.
   */
  @Override
  public final boolean isVisible() {
    return (keepAliveTimer != null) ? keepAliveTimer.isActive() : false;
  }

  /**
   * Changes the shared StatusInfo in place, so the object returned by getStatusInfo sees the
   * change.
   */
  public final void setStatusInfo(int statusCode, String statusText) {
    StatusInfo info = statusInfo;
    info.code = statusCode;
    info.setText(statusText);
  }

  public final StatusInfo getStatusInfo() {
    return statusInfo;
  }

  public final StatusTextList getStatusTexts() {
    return statusTexts;
  }

  public final void requestStatusList() {
    if (protocol != null) {
      protocol.requestStatusList();
    }
  }

  public final void sendClientInfo() {
    if (protocol != null) {
      protocol.sendClientInfo();
    }
  }

  public final void setStatusText(String text) {
    if (protocol != null) {
      protocol.setStatusText(text);
    }
  }

  public final void sendOwnStatus() {
    if (protocol != null) {
      protocol.sendOwnStatus();
    }
  }

  /**
   * Appends to the given buffer the stats GUID under tag 44, the login under 49, "ICQ" under 50,
   * and the list-load, sent and received counters under 51 to 53. reset() zeroes these same three
   * counters.
   */
  @Override
  public final void readFromBuffer(DataBuffer buffer) {
    DataBuffer data = new DataBuffer();
    String guid = agent.mail.AppStats.getStatGuid(PreferenceManager.getDefaultSharedPreferences(AgentRuntime.appContext));
    data.writeString(guid);
    MrimPacketWriter.writeIntWithPayload(buffer, 44, data);
    // The scratch buffer is reset after each payload before it is reused for the next field.
    data.reset();
    data.writeString(login);
    MrimPacketWriter.writeIntWithPayload(buffer, 49, data);
    data.reset();
    data.writeString("ICQ");
    MrimPacketWriter.writeIntWithPayload(buffer, 50, data);
    data.reset();
    MrimPacketWriter.writeIntPair(buffer, 51, listUpdateCount);
    MrimPacketWriter.writeIntPair(buffer, 52, messageCount);
    MrimPacketWriter.writeIntPair(buffer, 53, deliveryCount);
  }

  @Override
  public final void reset() {
    messageCount = 0;
    deliveryCount = 0;
    listUpdateCount = 0;
  }

  @Override
  public final Bitmap getStatusIcon() {
    // Loads the drawable chosen by the service for this account and takes its bitmap; the drawable
    // is expected to be a BitmapDrawable.
    return ((BitmapDrawable) AgentRuntime.appContext.getResources().getDrawable(
        AgentRuntime.imService.getIcqService().getStatusIconId(this))).getBitmap();
  }

  @Override
  public final String getDescription() {
    String message;
    // The custom status text is used only when the account is online and has a code other than -1
    // and non-empty text. Otherwise the name of statusCode (the connection state) is used; offline
    // with custom text therefore shows the offline name.
    if (!isOnline() || statusInfo.code == -1
        || TextUtils.isEmpty(statusInfo.text)) {
      switch (statusCode) {
        case 1:
          message = AgentRuntime.appContext
              .getString(R.string.mrim_contact_status_name_offline);
          break;
        case 2:
          message = AgentRuntime.appContext
              .getString(R.string.mrim_contact_status_name_online);
          break;
        case 3:
          message = AgentRuntime.appContext
              .getString(R.string.mrim_contact_status_name_away);
          break;
        case 4:
          message = AgentRuntime.appContext
              .getString(R.string.mrim_contact_status_name_invisible);
          break;
        case 5:
          message = AgentRuntime.appContext
              .getString(R.string.mrim_contact_status_name_chatready);
          break;
        case 6:
          message = AgentRuntime.appContext
              .getString(R.string.mrim_contact_status_name_dnd);
          break;
        case 7:
          message = AgentRuntime.appContext
              .getString(R.string.mrim_contact_status_name_connecting);
          break;
        case 8:
          message = AgentRuntime.appContext
              .getString(R.string.mrim_contact_status_name_connecting);
          break;
        case 9:
          message = AgentRuntime.appContext
              .getString(R.string.icq_contact_status_name_na);
          break;
        case 10:
          message = AgentRuntime.appContext
              .getString(R.string.icq_contact_status_name_busy);
          break;
        case 11:
          message = AgentRuntime.appContext
              .getString(R.string.icq_contact_status_name_evil);
          break;
        case 12:
          message = AgentRuntime.appContext
              .getString(R.string.icq_contact_status_name_depression);
          break;
        case 13:
          message = AgentRuntime.appContext
              .getString(R.string.icq_contact_status_name_home);
          break;
        case 14:
          message = AgentRuntime.appContext
              .getString(R.string.icq_contact_status_name_work);
          break;
        case 15:
          message = AgentRuntime.appContext
              .getString(R.string.icq_contact_status_name_lunch);
          break;
        // Codes outside 1 to 15 give null.
        default:
          message = null;
      }
    } else {
      message = statusInfo.text;
    }
    return message;
  }

  /**
   * Each contact's handler is set up before the visibility flags are applied.
   */
  @Override
  public final void onAttached() {
    for (Contact contact : contacts) {
      ((IcqContact) contact).initHandler();
    }
    updateVisibility();
  }

  /**
   * Creates a local contact with item ids -1 in group -1, marked pending and unauthorized. It
   * joins the account only when add is true. removeContactEntry and updateContactName treat such
   * contacts locally.
   */
  @Override
  public final Contact createContact(String name, String nickname, boolean add) {
    ContactItem group = findGroup(-1);
    IcqContact contact = new IcqContact(name, this, -1, -1, false);
    contact.menuItem = group;
    contact.setNickname(nickname);
    contact.setPending(true);
    contact.setUnauthorized(true);
    if (add) {
      addContact(contact);
    }
    return contact;
  }

  public static void notifyUserRemoved(SnacUserInfo user) {
    AgentRuntime.imService.onIcqImNotFound(user);
  }

  /**
   * Replaces all entries with those parsed from the "vislist" list, and lines for which parse
   * returns null are skipped.
   */
  @Override
  public final void loadProperties(Properties props) {
    entries.clear();
    ArrayList<String> list = new ArrayList<String>();
    SettingsManager.readStringList(props, "vislist", list);
    for (String line : list) {
      ProtocolAddress entry = ProtocolAddress.parse(line);
      if (entry != null) {
        addEntry(entry);
      }
    }
  }

  /**
   * Saves only entries flagged by updateVisibility, that is, those matched to a contact. When none
   * are flagged the key is not written, so any earlier "vislist" value in props is left as it was.
   */
  @Override
  public final void saveProperties(Properties props) {
    ArrayList<String> values = new ArrayList<String>(entries.size());
    for (String name : entries.keySet()) {
      ArrayList<ProtocolAddress> entries = this.entries.get(name);
      for (ProtocolAddress entry : entries) {
        if (entry.flagged) {
          values.add(entry.toString());
        }
      }
    }
    if (!values.isEmpty()) {
      SettingsManager.writeStringList(props, "vislist", values);
    }
  }

}
