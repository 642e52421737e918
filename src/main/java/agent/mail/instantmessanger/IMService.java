/*
 * Runs the messenger's background service. It owns the account list, where protocol type 1 is
 * handled as MrimAccount, 2 as IcqAccount and 3 to 5 as Jabber, and it owns the open chats.
 * Protocol callbacks enter through the on* and notify* methods and become numbered events, which
 * notifyEvent delivers to each registered Handler whose filter matches, but only while running is
 * true. Sounds, vibration, the status-bar notifications (ids 1, 2, 3 and 5) and the wake and Wi-Fi
 * locks follow that state. startSession connects checked accounts and replays the forceclosedump
 * file, which saveAccountState rewrites on every account state change. shutdown reverses the setup
 * and may wait for the quit sound before finishShutdown stops the service. Voice calls run as a
 * state machine over currentCall and voiceSession, moved forward by VoiceCallListener callbacks
 * and by account messages.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.instantmessanger.activities.contactlist.ConnectFailedAlert;
import agent.mail.instantmessanger.activities.contactlist.ConnectTimeoutAlert;
import agent.mail.instantmessanger.activities.contactlist.ContactAction;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem;
import agent.mail.instantmessanger.activities.contactlist.ContactOperation;
import agent.mail.instantmessanger.activities.contactlist.InvalidLoginAlert;
import agent.mail.instantmessanger.activities.main.NotificationActivity;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.IcqConversation;
import agent.mail.instantmessanger.icq.IcqMessage;
import agent.mail.instantmessanger.icq.IcqStatusProvider;
import agent.mail.instantmessanger.icq.SnacUserInfo;
import agent.mail.instantmessanger.icq.activities.ICQChatActivity;
import agent.mail.instantmessanger.icq.filetransfer.DirectConnection;
import agent.mail.instantmessanger.icq.filetransfer.FileTransfer;
import agent.mail.instantmessanger.jabber.JabberAccount;
import agent.mail.instantmessanger.jabber.JabberContact;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.MrimEvent;
import agent.mail.instantmessanger.mrim.MrimStatusResources;
import agent.mail.instantmessanger.mrim.MrimTimedEvent;
import agent.mail.instantmessanger.mrim.activities.MrimChatActivity;
import agent.mail.instantmessanger.mrim.activities.MrimChatHistory;
import agent.mail.instantmessanger.mrim.filetransfer.FileReceiver;
import agent.mail.instantmessanger.mrim.filetransfer.FileSender;
import agent.mail.instantmessanger.mrim.voicecalls.CallHistory;
import agent.mail.instantmessanger.mrim.voicecalls.CallInfo;
import agent.mail.instantmessanger.mrim.voicecalls.CallKeys;
import agent.mail.instantmessanger.mrim.voicecalls.InCallActivity;
import agent.mail.instantmessanger.mrim.voicecalls.IncomingCallActivity;
import agent.mail.instantmessanger.mrim.voicecalls.VocieCallsPhoneStateRceivers;
import agent.mail.instantmessanger.mrim.voicecalls.VoiceCall;
import agent.mail.instantmessanger.mrim.voicecalls.VoiceCallListener;
import agent.mail.instantmessanger.search.SavedNameSearch;
import agent.mail.networking.NetworkObserver;
import agent.mail.util.BitmapMessage;
import agent.mail.util.DataBuffer;
import agent.mail.util.Pair;
import agent.mail.util.c2dm.PushManager;
import agent.mail.util.c2dm.PushNotificationTracker;
import agent.mail.util.c2dm.PushRequest;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AsyncPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class IMService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, IMServiceApi, SoundCallback, VoiceCallListener {
    /**
     * Process-wide flag set by requestForceClose. While it is true, updateNotificationBar does
     * nothing, onAccountDisconnected skips the disconnect sound, onConnectionChanged saves contact
     * files instead of notifying, and finishShutdown deletes the forceclosedump file before
     * clearing the flag. It is volatile so that a write on one thread is seen by the others
     * without locking.
     */
    public static volatile boolean forceClose = false;
    /**
     * Parameter types used to look up startForeground(int, Notification) and
     * setForeground(boolean) by reflection. setForegroundOn and finishShutdown invoke the
     * looked-up methods with the matching argument arrays below.
     */
    static final Class[] foregroundArgTypes;
    static final Class[] setForegroundArgTypes;
    /**
     * Pattern for Vibrator.vibrate(long[], int): wait 0 ms, vibrate 200 ms, pause 700 ms.
     * onIncomingVoiceCall passes repeat index 0, so the 200/700 cycle loops until stopCallTone
     * cancels the vibrator.
     */
    public static final long[] vibratePattern = new long[]{0, 200, 700};
    private final Binder binder = new ServiceBinder(this);
    /**
     * Registered UI handlers, each paired with an optional filter object. notifyEvent iterates
     * this list while holding the vector's lock, so adds and removes through the Vector's
     * synchronized methods wait until a broadcast has finished.
     */
    private final Vector listeners = new Vector();
    private Object[] startForegroundArgs = new Object[2];
    private Object[] setForegroundArgs = new Object[1];
    /**
     * All accounts of every protocol, replaced as a whole by setAccounts. The 1000000-based index
     * that notifyEvent decodes refers to positions in this list, so reordering the list changes
     * which account such an event resolves to.
     */
    private ArrayList accounts = new ArrayList();
    /**
     * Open conversations. createChatMessage appends to it, and updateMessage and removeAccount
     * remove from it. The unread number in the status bar starts from the sum of these chats'
     * counts.
     */
    private final ArrayList chats = new ArrayList();
    /**
     * Resource id of the looped call tone that is playing, or 0 when none is. setSoundEnabled uses
     * it to restart the tone on the new audio stream, and stopCallTone resets it.
     */
    private int ringtoneResId;
    SettingsManager contactListController;
    /**
     * Queue of alert objects for the contact list. Each producer appends an alert and then sends
     * event 42, so the list can collect the alerts through getPendingAlerts.
     */
    Vector pendingAlerts;
    PhoneStateReceiver phoneStateReceiver;
    IMNetworkStateReceiver networkStateReceiver;
    AvatarLoader sessionManager;
    ChatHistoryStore historyStore;
    IcqStatusProvider icqService;
    MrimStatusResources mrimService;

    /**
     * The ongoing status-bar notification (id 1). updateNotificationBar rebuilds it, and
     * setForegroundOn also hands it to startForeground.
     */
    private Notification mainNotification;
    /**
     * File-transfer notification (id 3). updateTransferNotification does nothing until
     * showFileTransferNotification has created it.
     */
    private Notification transferNotification;

    /**
     * Last ICQ request passed to setIcqAccountRequest. It is kept until clearIcqRequest, so a UI
     * that missed event 36 can still read it through getIcqProtocol.
     */
    private SnacUserInfo pendingIcqRequest;

    NotificationManager notificationManager;

    /**
     * Snapshot of what notification 1 last showed, stored in a ConnectionConfig: icon id in port,
     * ticker in host, title in username and body in password. updateNotificationBar compares each
     * new snapshot against it so that identical content is not posted again.
     */
    private ConnectionConfig lastNotification;

    /**
     * Contacts currently selected in the list UI. isContactSelected reads it only while
     * contactListVisible is true.
     */
    private HashMap selectedContacts;
    /**
     * Set by disconnect and cleared by onContactListHidden. While it is false, the alert methods
     * also post a status-bar notice through showSimpleNotification or showAlertNotification.
     */
    private boolean contactListVisible;

    boolean callIncoming;
    boolean callOutgoing;
    private boolean conferenceSoundEnabled;
    boolean micropostNotificationEnabled;
    boolean vibroEnabled;
    int vibroDuration;

    /**
     * Voice engine wrapper and the call it serves; endVoiceSession clears both together. The
     * call's integer state drives the flow. Incoming calls move through 1, 2, 3 and 4. Outgoing
     * calls move through 100, 101, 102, 103 and 104. State 0 marks a call that is over.
     */
    VoiceCall voiceSession;
    CallInfo currentCall;

    /**
     * Returned by isVoiceCallActive and isCallActive and passed to setMicMuted. resetCallState
     * sets it back to true at the start of each call.
     */
    private boolean audioEnabled;
    /**
     * Returned by isMuted and isCallConnected. When true, playCallTone uses stream 2 for every
     * tone, and setSoundEnabled passes the value to setSpeakerOn. resetCallState sets it back to
     * false.
     */
    private boolean speakerEnabled;
    VocieCallsPhoneStateRceivers callPhoneStateReceiver;

    /**
     * True while the 30-second holdTask timer armed by onQualityChanged is pending. While it is
     * true, setVoiceCallManager records an ended call with CallHistory state 2 instead of 1.
     * cancelHoldTimer clears it.
     */
    boolean holdPending;

    /**
     * Reflective handles for the foreground API. When setForegroundMethod is null, finishShutdown
     * falls back to setForegroundFlag, which looks the method up by name.
     */
    Method startForegroundMethod;
    Method setForegroundMethod;

    /**
     * Cleared when a DISABLE_SOUNDS_RINGER_MODE intent carries disable_vibro=true, and set when it
     * carries false. vibrate requires both this flag and vibroEnabled.
     */
    boolean vibroAllowed;
    boolean incomingSoundEnabled;
    boolean outgoingSoundEnabled;
    boolean contactOnlineSoundEnabled;
    boolean contactOfflineSoundEnabled;
    boolean disconnectSoundEnabled;
    boolean microblogSoundEnabled;
    boolean lightNotificationEnabled;
    boolean typingNotificationAccept;
    boolean typingNotificationSend;

    /**
     * True while startSession replays the dump file, so that saveAccountState does not overwrite
     * the file while it is being read.
     */
    private boolean dumpingState;
    SoundPlayer soundPlayer;
    private AsyncPlayer voiceRingtonePlayer;
    /**
     * Set by goOffline and cleared by goOnline. updateNotificationBar also reads it to keep the
     * online icon while accounts are down on purpose.
     */
    private boolean offlineMode;
    /**
     * Set by goOnline when it reconnects marked accounts, and cleared by goOffline.
     */
    public boolean reconnectPending;
    SharedPreferences preferences;
    /**
     * Tracker of unread counts reported by push messages, keyed by account login. onPushMessage
     * creates it on first use, and onChatMessageResult and clearPendingMessages discard it.
     */
    private PushNotificationTracker pendingMessages;
    /**
     * running is true from startSession until shutdown, and notifyEvent only delivers while it is
     * set. started is set by markStarted and cleared on shutdown. Together with connecting,
     * started decides in handleIntent whether to broadcast IMServiceAlreadyStarted.
     */
    private boolean running;
    volatile boolean started;
    public boolean connecting;
    /**
     * Created on first use by saveAccountState. Held while any account is online, connecting or
     * visible, and released otherwise, in offline mode, and at shutdown.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    Vibrator vibrator;
    /**
     * Each Handler/Runnable pair schedules one delayed job: the 2-minute task from
     * saveAccountState, the 2-hour statistics reminder from writeStatistics, and the 30-second
     * hold task from onQualityChanged.
     */
    private Handler delayedHandler;
    private Runnable callTimeoutTask;
    private Handler reminderHandler;
    private Runnable reminderTask;
    private Handler holdHandler;
    private Runnable holdTask;
    int appVersionCode;

    static {
        Class[] foregroundArgs = new Class[]{Integer.TYPE, Notification.class};
        foregroundArgTypes = foregroundArgs;
        setForegroundArgTypes = new Class[]{Boolean.TYPE};
    }

    /**
     * The Handlers are created here, so they post to the looper of the thread that constructs the
     * service. For an Android service that is the main thread.
     */
    public IMService() {
        ringtoneResId = 0;
        lastNotification = new ConnectionConfig();
        audioEnabled = true;
        speakerEnabled = false;
        conferenceSoundEnabled = true;
        offlineMode = false;
        reconnectPending = false;
        pendingMessages = null;
        wifiLock = null;
        wakeLock = null;
        delayedHandler = new Handler();
        callTimeoutTask = new ContactRefresher(this);
        reminderHandler = new Handler();
        reminderTask = new SessionKeeper(this);
        holdHandler = new Handler();
        holdTask = new ConnectionUpdater(this);
    }

    static boolean markStarted(IMService service) {
        service.started = true;
        return true;
    }

    static boolean clearForceClose() {
        forceClose = false;
        return false;
    }

    /**
     * Listens for phone-state and ringer-mode broadcasts. shutdown unregisters this receiver only
     * when the field is non-null.
     */
    static void registerPhoneStateReceiver(IMService service) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.media.RINGER_MODE_CHANGED");
        service.phoneStateReceiver = new PhoneStateReceiver();
        service.registerReceiver(service.phoneStateReceiver, filter);
    }

    /**
     * Connectivity broadcasts go to IMNetworkStateReceiver, whose static checks back
     * isNetworkAvailable and goOnline. shutdown unregisters the receiver when it is set.
     */
    static void registerNetworkStateReceiver(IMService service) {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        service.networkStateReceiver = new IMNetworkStateReceiver();
        service.registerReceiver(service.networkStateReceiver, filter);
    }

    /**
     * Registers the service for preference changes before reading any values, so
     * onSharedPreferenceChanged keeps these fields current from then on. Every flag defaults to
     * true when unset. The vibration duration is stored as a string and parsed, so a non-numeric
     * value throws NumberFormatException here and in onSharedPreferenceChanged.
     */
    static void loadPreferences(IMService service) {
        service.preferences = PreferenceManager.getDefaultSharedPreferences(service);
        service.preferences.registerOnSharedPreferenceChangeListener(service);
        service.micropostNotificationEnabled = service.preferences.getBoolean("micropost_notification", true);
        service.vibroEnabled = service.preferences.getBoolean("preference_vibro_is_on", true);
        service.vibroDuration = Integer.parseInt(service.preferences.getString("vibro_duration_preference", "200"));
        service.lightNotificationEnabled = service.preferences.getBoolean("preference_light_notification", true);
        service.typingNotificationAccept = service.preferences.getBoolean("preference_typing_notification_accept", true);
        service.typingNotificationSend = service.preferences.getBoolean("preference_typing_notification_send", true);
        service.incomingSoundEnabled = service.preferences.getBoolean("preference_sounds_incoming_message", true);
        service.outgoingSoundEnabled = service.preferences.getBoolean("preference_sounds_outgoing_message", true);
        service.microblogSoundEnabled = service.preferences.getBoolean("preference_sounds_microblog", true);
        service.contactOnlineSoundEnabled = service.preferences.getBoolean("preference_sounds_contact_online", true);
        service.contactOfflineSoundEnabled = service.preferences.getBoolean("preference_sounds_contact_offline", true);
        service.disconnectSoundEnabled = service.preferences.getBoolean("preference_sounds_disconnect", true);
    }

    /**
     * If the package lookup fails, appVersionCode stays at 0.
     */
    static void loadVersionCode(IMService service) {
        try {
            service.appVersionCode = service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    static void sendStartupIncrement(IMService service) {
        service.sendIncrementBroadcast(43);
    }

    static boolean clearHoldPending(IMService service) {
        service.holdPending = false;
        return false;
    }

    /**
     * Sends increment 1 before the base onCreate runs, then hands the remaining setup to
     * ServiceStartupTask.
     */
    @Override
    public void onCreate() {
        sendIncrementBroadcast(1);
        super.onCreate();
        new ServiceStartupTask(this).execute(new Void[0]);
    }

    /**
     * True when either Wi-Fi or mobile data reports as connected.
     */
    public static boolean isNetworkAvailable() {
        return IMNetworkStateReceiver.isWifiConnected() || IMNetworkStateReceiver.isMobileConnected();
    }

    /**
     * When neither an incoming nor an outgoing call is active and a call object still exists,
     * sends event 80 with that call through the runtime's service instance.
     */
    public final void setCallState(boolean callIncoming, boolean callOutgoing) {
        this.callIncoming = callIncoming;
        this.callOutgoing = callOutgoing;
        if (!this.callIncoming && !this.callOutgoing && this.currentCall != null) {
            AgentRuntime.imService.notifyEvent(80, 0, 0, this.currentCall);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    /**
     * Returns 1, which is Service.START_STICKY, so the system may recreate the service after
     * killing it. Both start entry points share handleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return 1;
    }

    /**
     * Handles two sound-control actions and treats anything else, including a null intent, as a
     * plain start request. Example for DISABLE_SOUNDS_RINGER_MODE with disable_sounds=true and
     * disable_vibro=false: the sound player is silenced, handled becomes true before it is copied,
     * and vibroAllowed ends up true. With disable_vibro=true, vibroAllowed ends up false.
     */
    private void handleIntent(Intent intent) {
        boolean handled = false;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if ("agent.mail.instantmessanger.DISABLE_SOUNDS_ACTIVE_CALL".equals(action)) {
                    boolean set = intent.getBooleanExtra("disable_sounds_dueto_active_call", false);
                    if (this.soundPlayer != null) {
                        this.soundPlayer.setInCall(set);
                    }
                    handled = true;
                } else if ("agent.mail.instantmessanger.DISABLE_SOUNDS_RINGER_MODE".equals(action)) {
                    boolean disableSoundsRingerMode = intent.getBooleanExtra("disable_sounds", false);
                    boolean set = intent.getBooleanExtra("disable_vibro", false);
                    if (this.soundPlayer != null) {
                        this.soundPlayer.setSilenced(disableSoundsRingerMode);
                    }
                    if (!set) {
                        handled = true;
                    }
                    vibroAllowed = handled;
                    handled = true;
                }
            }
        }
        // A plain start while the service is already connecting or running only sends a broadcast;
        // nothing is started a second time.
        if (!handled && started && (connecting || running)) {
            sendBroadcast(new Intent("agent.mail.instantmessanger.IMServiceAlreadyStarted"));
        }
    }

    /**
     * Runs the same teardown as a logout. shutdown does nothing unless running is still true.
     */
    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final boolean isServiceRunning() {
        return running;
    }

    /**
     * Sets the process-wide force-close flag, then saves the profiles without writing them to
     * file. The flag changes how later disconnects, notifications and finishShutdown behave.
     */
    public final void requestForceClose() {
        forceClose = true;
        updateAccounts(false);
    }

    /**
     * Acts only when push is enabled. For each type-1 account it follows the C2DM registrar state.
     * In state 1, an online account requests its contact list and a push status request is queued.
     * In state 4, an online account registers for push and its settings JSON is pushed. Offline
     * accounts still get the PushManager request. Profiles are saved at the end.
     */
    public final void syncPushRegistrations() {
        if (AgentRuntime.pushEnabled) {
            for (Account account : (ArrayList<Account>) this.accounts) {
                if (account.getProtocolType() == 1) {
                    if (account.isOnline()) {
                        switch (AgentRuntime.c2dmRegistrar.getState()) {
                            case 1:
                                ((MrimAccount) account).requestContactList();
                                break;
                            case 4:
                                ((MrimAccount) account).registerPush();
                                break;
                            default:
                                break;
                        }
                    }
                    switch (AgentRuntime.c2dmRegistrar.getState()) {
                        case 1:
                            PushManager.pushStatus(new PushRequest((MrimAccount) account, null));
                            break;
                        case 4:
                            PushManager.pushSettings(new PushRequest((MrimAccount) account, PushManager.buildSettingsJson((MrimAccount) account)));
                            break;
                        default:
                            break;
                    }
                }
            }
            updateAccounts(false);
        }
    }

    /**
     * Turns a protocol callback into Handler messages. The account used for filtering comes from
     * the payload: a message's source, a request's owner, a contact, or an account. When param2 is
     * at least 1000000, it comes from accounts.get(param2 - 1000000), so 1000002 selects the third
     * account. An index of -1 encoded as 999999 resolves to no account. Events are dropped while
     * running is false.
     */
    @Override
    public final void notifyEvent(int eventType, int param1, int param2, Object param3) {
        if (this.running) {
            Account account = null;
            Contact contact = null;
            if (param3 instanceof BitmapMessage) {
                contact = ((BitmapMessage) param3).getSource();
            } else if (param3 instanceof SnacUserInfo) {
                account = ((SnacUserInfo) param3).getOwner();
            } else if (param3 instanceof Contact) {
                contact = (Contact) param3;
            } else if (param3 instanceof Account) {
                account = (Account) param3;
            } else if (param2 >= 1000000 && param2 - 1000000 < this.accounts.size()) {
                account = (Account) this.accounts.get(param2 - 1000000);
            }
            if (contact != null) {
                account = contact.getAccount();
            }
            synchronized (this.listeners) {
                for (HandlerContactPair listener : (Vector<HandlerContactPair>) this.listeners) {
                    // A listener whose filter field is null receives every event, and an event
                    // with no resolvable account reaches every listener. Otherwise only listeners
                    // whose field is that exact account instance receive it.
                    if (account == null || listener.contact == null || account == listener.contact) {
                        // obtainMessage copies the four values into a Message queued on the
                        // handler's own thread, so listeners run later and not inside this call.
                        listener.handler.obtainMessage(eventType, param1, param2, param3).sendToTarget();
                    }
                }
            }
        }
    }

    @Override
    public final void addHandler(Handler h) {
        addListenerFor(h, null);
    }

    /**
     * Linear search by handler identity. A handler appears at most once, because addListenerFor
     * refuses duplicates.
     */
    private HandlerContactPair findListener(Handler h) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            HandlerContactPair attachment = (HandlerContactPair) it.next();
            if (attachment.handler == h) {
                return attachment;
            }
        }
        return null;
    }

    /**
     * Adding a handler that is already registered is ignored, so its first pairing stays in force
     * until removeHandler.
     */
    public final void addListenerFor(Handler h, Account account) {
        if (findListener(h) == null) {
            this.listeners.addElement(new HandlerContactPair(h, account));
        }
    }

    @Override
    public final void removeHandler(Handler h) {
        HandlerContactPair found = findListener(h);
        if (found != null) {
            this.listeners.removeElement(found);
        }
    }

    /**
     * Returns the live account list itself; getAccountsOfType(0) returns a copy instead.
     */
    @Override
    public final ArrayList getContacts() {
        return this.accounts;
    }

    /**
     * Walks the accounts from last to first. Each offline account has its protocol state restored
     * from its sort order before connect is called. IOExceptions are swallowed, so the loop moves
     * on to the next account.
     */
    public final void reconnectDisconnected() {
        ArrayList accounts = this.accounts;
        for (int index = accounts.size() - 1; index >= 0; index--) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                Account account = (Account) accounts.get(index);
                if (!account.isOnline()) {
                    account.setProtocolState(account.getSortOrder());
                    ((Account) accounts.get(index)).connect();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Takes accounts down only when the service is not already in offline mode, at least one
     * account is online, and every online account is type 1. A single online account of another
     * type makes the method return with no change. Online accounts are marked updated, so goOnline
     * knows which to bring back, and are then disabled. Both locks are released at the end.
     */
    public final void goOffline() {
        if (!this.offlineMode && hasOnlineAccount()) {
            for (Account account : (ArrayList<Account>) this.accounts) {
                if (account.getProtocolType() != 1 && account.isOnline()) {
                    return;
                }
            }
            this.offlineMode = true;
            this.reconnectPending = false;
            Iterator it = this.accounts.iterator();
            while (it.hasNext()) {
                Account account = (Account) it.next();
                if (account.isOnline()) {
                    account.updated = true;
                    account.setEnabled(false);
                }
            }
            releaseWakeLock();
            releaseWifiLock();
        }
    }

    /**
     * Leaves offline mode and restores the accounts that goOffline marked. When
     * IMNetworkStateReceiver.isNetworkConnected returns false, the marks are cleared, type-1
     * accounts are reset and re-registered, and type-2 accounts restore their state. Otherwise
     * reconnectPending is set and each marked account is asked to connect, keeping its mark.
     */
    public final void goOnline() {
        if (this.offlineMode) {
            this.offlineMode = false;
            if (!IMNetworkStateReceiver.isNetworkConnected()) {
                Iterator it = this.accounts.iterator();
                while (it.hasNext()) {
                    Account account = (Account) it.next();
                    if (account.updated) {
                        account.updated = false;
                        switch (account.getProtocolType()) {
                            case 1:
                                ((MrimAccount) account).resetAndRegister();
                                break;
                            case 2:
                                ((IcqAccount) account).restoreState();
                                break;
                            default:
                                break;
                        }
                    }
                }
                return;
            }
            this.reconnectPending = true;
            Iterator it2 = this.accounts.iterator();
            while (it2.hasNext()) {
                Account account2 = (Account) it2.next();
                if (account2.updated) {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        account2.connect();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public final boolean isOffline() {
        return this.offlineMode;
    }

    /**
     * Calls setEnabled(true) on every account. Both shutdown and pauseAccounts use it.
     */
    private void pauseAllAccounts() {
        for (Account account : (ArrayList<Account>) this.accounts) {
            account.setEnabled(true);
        }
    }

    public final void pauseAccounts() {
        pauseAllAccounts();
    }

    /**
     * After a login, the account's change counter is incremented and event 2 is sent. For a type-1
     * account, stored call history is restored, then every type-2 account restores its state and
     * resumes its keep-alive. stopIcqAccounts is the counterpart that suspends those keep-alives.
     */
    public final void onAccountLoggedIn(Account account) {
        account.incrementChanges();
        notifyEvent(2, -1, -1, null);
        if (account.getProtocolType() == 1) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                CallHistory.restoreCall(this, (MrimAccount) account);
            } catch (IOException e) {
            }
        }
        if (account.getProtocolType() == 1) {
            ArrayList icqAccounts = getAccountsOfType(2);
            int i = icqAccounts.size() - 1;
            while (i >= 0) {
                IcqAccount icq = (IcqAccount) icqAccounts.get(i);
                icq.restoreState();
                icq.resumeKeepAlive();
                i--;
            }
        }
    }

    public final void stopIcqAccounts() {
        ArrayList icqAccounts = getAccountsOfType(2);
        for (int i = icqAccounts.size() - 1; i >= 0; i--) {
            ((IcqAccount) icqAccounts.get(i)).suspendKeepAlive();
        }
    }

    /**
     * Event 3 is sent first. The disconnect sound plays only if it is enabled, the service is not
     * force-closing, the account is not visible, and the account is not a statistics account.
     */
    public final void onAccountDisconnected(Account account) {
        notifyEvent(3, -1, -1, null);
        if (this.disconnectSoundEnabled && !forceClose && !account.isVisible() && (account.getProtocolType() != 1 || !((MrimAccount) account).isStatisticsAccount())) {
            this.soundPlayer.playSound(R.raw.sound_disconnect);
        }
    }

    public final void notifyAccountListChanged() {
        notifyEvent(43, -1, -1, null);
    }

    /**
     * Plays the online or offline sound on status transitions. Type-1 contacts treat 0 as offline,
     * and type-2 contacts treat -1 as offline. For a type-1 contact, 0 to 3 plays the online
     * sound, 3 to 0 plays the offline sound, and 3 to 5 plays nothing. Event 4 is sent for every
     * change.
     */
    public final void onContactStatusChanged(Contact contact, int oldStatus, int newStatus) {
        int type = contact.getType();
        if (type == 1) {
            if (oldStatus == 0 && newStatus != 0) {
                if (this.contactOnlineSoundEnabled) {
                    this.soundPlayer.playSound(R.raw.sound_useronline);
                }
            } else if (newStatus == 0 && this.contactOfflineSoundEnabled) {
                this.soundPlayer.playSound(R.raw.sound_useroffline);
            }
        } else if (type == 2) {
            if (oldStatus == -1 && newStatus != -1) {
                if (this.contactOnlineSoundEnabled) {
                    this.soundPlayer.playSound(R.raw.sound_useronline);
                }
            } else if (newStatus == -1 && this.contactOfflineSoundEnabled) {
                this.soundPlayer.playSound(R.raw.sound_useroffline);
            }
        }
        notifyEvent(4, -1, -1, contact);
    }

    public final PushNotificationTracker getPendingMessages() {
        return this.pendingMessages;
    }

    /**
     * Dropping the tracker removes its counts from countUnread, so the status bar is rebuilt
     * straight away.
     */
    public final void clearPendingMessages() {
        this.pendingMessages = null;
        updateNotificationBar();
    }

    /**
     * Finds an open chat by protocol kind, account login (getKey) and remote id (getLabel),
     * comparing case-sensitively. It returns null when no chat matches and never creates one, so
     * callers follow a null result with createChatMessage.
     */
    @Override
    public final ContactListNode createMessage(int protocolType, String account, String remoteId) {
        Iterator it = this.chats.iterator();
        while (it.hasNext()) {
            ContactListNode chat = (ContactListNode) it.next();
            if (chat.getKind() == protocolType && chat.getKey().equals(account) && chat.getLabel().equals(remoteId)) {
                return chat;
            }
        }
        return null;
    }

    /**
     * Returns the first account whose protocol type matches and whose login equals contactId
     * ignoring case, or null if there is none.
     */
    @Override
    public final Account findContact(int protocolType, String contactId) {
        Iterator it = this.accounts.iterator();
        while (it.hasNext()) {
            Account account = (Account) it.next();
            if (account.getProtocolType() == protocolType && account.getLogin().equalsIgnoreCase(contactId)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Opens a new chat for an account found by protocol type and login. For type 1, a missing
     * contact is created on the spot with the remote id as both id and name. Types 2 and 3 need an
     * existing contact and return null otherwise. A new chat is appended to chats and announced
     * with event 5. It does not check for an existing chat, which is why callers try createMessage
     * first.
     */
    @Override
    public final ContactListNode createChatMessage(int niId, String name, String uiniId) {
        ContactListNode item = null;
        switch (niId) {
            case 1:
                Account account = findContact(niId, name);
                if (account != null) {
                    Contact contact = account.findByKey(uiniId);
                    if (contact == null) {
                        contact = account.createContact(uiniId, uiniId, true);
                    }
                    item = contact != null ? new MrimContact((MrimAccount) account, contact) : null;
                    break;
                }
                break;
            case 2:
                Account account2 = findContact(niId, name);
                if (account2 != null) {
                    Contact contact2 = account2.findByKey(uiniId);
                    if (contact2 != null) {
                        item = new IcqConversation((IcqAccount) account2, (IcqContact) contact2);
                        break;
                    }
                }
                break;
            case 3:
                Account account3 = findContact(niId, name);
                if (account3 != null) {
                    Contact contact3 = account3.findByKey(uiniId);
                    if (contact3 != null) {
                        item = new JabberContact(this, account3, contact3, this);
                        break;
                    }
                }
                break;
        }
        if (item != null) {
            this.chats.add(item);
            notifyEvent(5, -1, -1, item);
        }
        return item;
    }

    /**
     * The account builds the outgoing record. If it returns null, nothing is added, no sound plays
     * and no history is written. Otherwise the record joins the chat, and the chat is locked,
     * which is what getActiveChats and hasMatchingChat look for. Listeners then get event 5 and
     * the record is queued to historyStore.
     */
    @Override
    public final void sendMessageTo(ContactListNode item, String message) {
        HistoryRecord resendItem = item.getAccount().createHistoryItem(item.getContact(), message);
        if (resendItem != null) {
            item.joinGroup(resendItem);
            item.lock();
            notifyEvent(5, -1, -1, item);
            if (this.outgoingSoundEnabled) {
                this.soundPlayer.playSound(R.raw.sound_outgoingmsg);
            }
            this.historyStore.enqueueRecord(resendItem);
        }
    }

    /**
     * Sends a wake-up to a type-1 contact, at most one per 60000 ms per contact. Example: a second
     * request 30 s after the first only shows the too-often text, as an event in the open chat
     * when peer is active, or as a toast otherwise. After 60 s, the timestamp is renewed and a new
     * event is built. The confirmation text depends on canInvite.
     */
    public final void onWakeUp(Contact contact, MrimContact peer) {
        MrimAccount account = (MrimAccount) contact.getAccount();
        if (System.currentTimeMillis() - contact.lastActivity < 60000) {
            if (peer == null || !peer.isActive()) {
                Toast.makeText(AgentRuntime.appContext, R.string.chat_activity_wakeup_too_often, 0).show();
            } else {
                String wakeup = getString(R.string.chat_activity_wakeup_too_often);
                peer.joinGroup(new MrimEvent(1, 2, wakeup, System.currentTimeMillis(), account.getProtocolId()));
                notifyEvent(5, -1, -1, peer);
            }
        } else {
            contact.lastActivity = System.currentTimeMillis();
            String wakeupTo;
            if (contact.canInvite()) {
                wakeupTo = getString(R.string.chat_activity_conference_wakeup_to);
            } else {
                wakeupTo = getString(R.string.chat_activity_wakyup_message_sent);
            }
            MrimEvent resendItem = account.createEvent(contact, getString(R.string.chat_activity_wakyup_not_supported_message), wakeupTo);
            // Without a built event or an open chat, the confirmation falls back to a toast.
            if (resendItem == null || peer == null) {
                Toast.makeText(AgentRuntime.appContext, wakeupTo, 0).show();
            } else {
                peer.joinGroup(resendItem);
                peer.lock();
                notifyEvent(5, -1, -1, peer);
            }
            if (this.outgoingSoundEnabled) {
                this.soundPlayer.playSound(R.raw.sound_outgoingmsg);
            }
        }
    }

    /**
     * Like sendMessageTo, except the type-1 account builds the event from two raw strings, and
     * there is no sound and no history write.
     */
    public final void sendChatMessageRaw(ContactListNode item, String line1, String line2) {
        MrimEvent resendItem = ((MrimAccount) item.getAccount()).createEventByKey(line1, line2);
        if (resendItem != null) {
            item.joinGroup(resendItem);
            item.lock();
            notifyEvent(5, -1, -1, item);
        }
    }

    /**
     * Central path for a finished message. The push tracker is dropped, events 5 and 30 go out,
     * and a non-null record is queued to history. For an incoming message, a hidden MrimEvent
     * counts as a microblog post and a pinned one as a conference message, and each has its own
     * sound. Vibration and a status-bar refresh follow. Event 43 is sent in every case.
     */
    public final void onChatMessageResult(ContactListNode source, HistoryRecord item, boolean isIncomming) {
        this.pendingMessages = null;
        notifyEvent(5, -1, -1, source);
        notifyEvent(30, -1, -1, item);
        if (item != null) {
            this.historyStore.enqueueRecord(item);
        }
        if (isIncomming) {
            boolean isMicroBlog = (item instanceof MrimEvent && ((MrimEvent) item).isHidden()) ? true : false;
            boolean isConference = (item instanceof MrimEvent && ((MrimEvent) item).isPinned()) ? true : false;
            if (isMicroBlog) {
                if (this.microblogSoundEnabled && this.microblogSoundEnabled) {
                    this.soundPlayer.playSound(R.raw.microblog);
                }
            } else {
                playIncomingSound(isConference);
            }
            if (this.vibroAllowed && this.vibroEnabled) {
                vibrateOnMessage();
            }
            updateNotificationBar();
        }
        notifyEvent(43, -1, -1, source);
    }

    /**
     * Conference messages follow the conference preference; all other messages follow the
     * incoming-message preference.
     */
    private void playIncomingSound(boolean isConference) {
        if (isConference) {
            if (this.conferenceSoundEnabled) {
                this.soundPlayer.playSound(R.raw.conference);
            }
        } else if (this.incomingSoundEnabled) {
            this.soundPlayer.playSound(R.raw.sound_incomingmsg);
        }
    }

    private void vibrateOnMessage() {
        vibrate(this.vibroDuration);
    }

    /**
     * Vibrates for a duration read from resources and rings according to the incoming-message
     * sound preference. vibrate still checks vibroEnabled and vibroAllowed.
     */
    public final void onIncomingCall(ContactListNode item, HistoryRecord message) {
        notifyEvent(5, -1, -1, item);
        notifyEvent(30, -1, -1, message);
        vibrate(getResources().getInteger(R.integer.vibrator_wakeup));
        if (this.incomingSoundEnabled) {
            this.soundPlayer.playSound(R.raw.sound_ring);
        }
        updateNotificationBar();
    }

    /**
     * Vibration needs both the user preference and the ringer-mode permission set by handleIntent.
     */
    private void vibrate(int duration) {
        if (this.vibroEnabled && this.vibroAllowed) {
            this.vibrator.vibrate((long) duration);
        }
    }

    /**
     * Ignores pushes with a zero counter, and ignores duplicates. The duplicate key is the
     * account, ":mrim:" and the timestamp, and processing continues only when containsOrAdd
     * returns false. Example: two pushes for the same account and timestamp produce one sound, one
     * vibration and one tracker update.
     */
    public final void onPushMessage(PushMessage message) {
        if (message.counter != 0 && !AgentRuntime.notifications.containsOrAdd(message.account + ":mrim:" + message.timestamp, message.timestamp)) {
            if (this.pendingMessages == null) {
                this.pendingMessages = new PushNotificationTracker();
            }
            this.pendingMessages.handleMessage(message);
            playIncomingSound(false);
            vibrateOnMessage();
            updateNotificationBar();
        }
    }

    /**
     * The unread total is the sum of the chat counts, plus, for each type-1 account, the first
     * value of its push-tracker entry. Example: chats with 2 and 3 unread and a tracker entry of 4
     * for one login give 9. When the chats alone have unread items, the tracker's state is set to
     * 3. The method is synchronized on the service.
     */
    private synchronized int countUnread() {
        int count;
        int i;
        if (this.chats != null) {
            count = 0;
            for (ContactListNode parse : (ArrayList<ContactListNode>) this.chats) {
                i = parse.getCount() + count;
                count = i;
            }
        } else {
            count = 0;
        }
        if (count > 0 && this.pendingMessages != null) {
            this.pendingMessages.state = 3;
        }
        for (Account account : (ArrayList<Account>) this.accounts) {
            switch (account.getProtocolType()) {
                case 1:
                    if (this.pendingMessages != null) {
                        Pair p = (Pair) this.pendingMessages.entries.get(account.getLogin());
                        if (p != null) {
                            count = ((Integer) p.first).intValue() + count;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return count;
    }

    /**
     * Builds a new list of the chats whose count is above zero.
     */
    public final ArrayList getUnreadChats() {
        ArrayList unrChats = new ArrayList();
        if (this.chats != null) {
            for (ContactListNode parse : (ArrayList<ContactListNode>) this.chats) {
                if (parse.getCount() > 0) {
                    unrChats.add(parse);
                }
            }
        }
        return unrChats;
    }

    /**
     * Scans from last to first and stops at the first online account.
     */
    private boolean hasOnlineAccount() {
        ArrayList accounts = this.accounts;
        if (accounts != null) {
            for (int index = accounts.size() - 1; index >= 0; index--) {
                if (((Account) accounts.get(index)).isOnline()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as hasOnlineAccount but on isVisible. saveAccountState counts visible accounts
     * when deciding whether to keep the locks.
     */
    private boolean hasAccountWithFlag() {
        ArrayList accounts = this.accounts;
        if (accounts != null) {
            for (int index = accounts.size() - 1; index >= 0; index--) {
                if (((Account) accounts.get(index)).isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds notification 1. With unread items it shows a message-type icon, the unread number,
     * and either a generic counter text or two summary lines from the push tracker. With none, it
     * shows an online or offline icon and the connection status. The content is gathered into a
     * ConnectionConfig and posted only when it differs from lastNotification. Does nothing while
     * forceClose is set.
     */
    public final void updateNotificationBar() {
        Intent launchIntent;
        if (!forceClose) {
            ConnectionConfig pendingNotification = new ConnectionConfig();
            pendingNotification.useSsl = true;
            int unreadCount = countUnread();
            if (unreadCount > 0) {
                // This count covers chat messages only, unlike unreadCount, which also adds the
                // push-tracker counts.
                int approaximateUnread = 0;
                if (this.chats != null) {
                    for (ContactListNode parse : (ArrayList<ContactListNode>) this.chats) {
                        approaximateUnread += parse.getCount();
                    }
                }
                int iconId = R.drawable.notification_bar_message;
                // Icon choice when no push tracker exists. It is ic_files if any chat reports
                // isOnline. Otherwise it is the micropost icon when every chat with unread
                // messages is a type-1 chat with hasUnreadFlag set. Example: a type-1 chat with 2
                // flagged unread and a type-2 chat with 0 gives the micropost icon. One unread in
                // the type-2 chat keeps the message icon.
                if (this.pendingMessages == null) {
                    boolean online = false;
                    int index = this.chats.size() - 1;
                    while (index >= 0) {
                        if (((ContactListNode) this.chats.get(index)).isOnline()) {
                            online = true;
                            break;
                        }
                        index--;
                    }
                    if (online) {
                        iconId = R.drawable.ic_files;
                    } else {
                        boolean micropostOnly = false;
                        if (this.chats == null) {
                            micropostOnly = true;
                        } else if (countUnread() == 0) {
                            micropostOnly = false;
                        } else {
                            micropostOnly = true;
                            Iterator it = this.chats.iterator();
                            while (it.hasNext()) {
                                ContactListNode item = (ContactListNode) it.next();
                                if (item.getCount() > 0 && (item.getKind() != 1 || !((MrimContact) item).hasUnreadFlag())) {
                                    micropostOnly = false;
                                    break;
                                }
                            }
                        }
                        if (micropostOnly) {
                            iconId = R.drawable.notification_bar_micropost;
                        }
                    }
                }
                pendingNotification.port = iconId;
                launchIntent = new Intent(this, ContactsListFragmentActivity.class);
                launchIntent.setAction("agent.mail.instantmessanger.updateNotificationBarNewMessage");
                if (this.pendingMessages == null) {
                    pendingNotification.username = getText(R.string.app_label_mail).toString();
                    pendingNotification.host = PushNotificationTracker.buildCounterText(approaximateUnread, true);
                    pendingNotification.password = pendingNotification.host;
                } else {
                    ArrayList<String> lines = new ArrayList(2);
                    this.pendingMessages.fillSummary(approaximateUnread, lines, true);
                    // An empty summary returns without posting and without touching
                    // lastNotification.
                    if (lines.isEmpty()) {
                        return;
                    }
                    pendingNotification.username = (String) lines.get(0);
                    pendingNotification.password = (String) lines.get(1);
                    pendingNotification.host = ((String) lines.get(0)) + "\n" + ((String) lines.get(1));
                }
                this.mainNotification = new Notification(pendingNotification.port, pendingNotification.host, (long) 0);
                Notification notification = this.mainNotification;
                // 34 is FLAG_ONGOING_EVENT | FLAG_NO_CLEAR, so the user cannot swipe the entry
                // away. number shows the total from countUnread.
                notification.flags |= 34;
                this.mainNotification.number = unreadCount;
                if (this.lightNotificationEnabled) {
                    // Adds DEFAULT_LIGHTS (4) and FLAG_SHOW_LIGHTS (1) when the light preference
                    // is on.
                    this.mainNotification.defaults |= 4;
                    notification.flags |= 1;
                }
                launchIntent.putExtra("notification", 1);
            } else {
                // In offline mode the online icon is kept even though accounts are down; otherwise
                // the icon follows hasOnlineAccount.
                pendingNotification.port = (offlineMode || hasOnlineAccount()) ? R.drawable.notification_bar_online : R.drawable.notification_bar_offline;
                pendingNotification.host = "";
                this.mainNotification = new Notification(pendingNotification.port, pendingNotification.host, (long) 0);
                Notification notification2 = this.mainNotification;
                notification2.flags |= 34;
                launchIntent = new Intent(this, ContactsListFragmentActivity.class);
                launchIntent.setAction("agent.mail.instantmessanger.updateNotificationBar");
                int status = hasOnlineAccount() ? R.string.im_notification_bar_connection_status_connected : R.string.im_notification_bar_connection_status_disconnected;
                pendingNotification.username = getText(R.string.app_label_mail).toString();
                pendingNotification.password = getString(status);
            }
            boolean notificationChanged;
            ConnectionConfig config = this.lastNotification;
            // The flag is true when the new snapshot matches the last posted one field by field.
            // Only when they differ is the notification reposted and the snapshot copied.
            if (pendingNotification.useSsl && config.useSsl && pendingNotification.port == config.port && pendingNotification.host.equals(config.host) && pendingNotification.username.equals(config.username) && pendingNotification.password.equals(config.password)) {
                notificationChanged = true;
            } else {
                notificationChanged = false;
            }
            if (!notificationChanged) {
                // 268435456 is PendingIntent.FLAG_CANCEL_CURRENT, so each repost replaces the
                // earlier intent and its extras. The old notification is cancelled before the new
                // one is posted under the same id.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, 268435456);
                this.notificationManager.cancel(1);
                this.mainNotification.setLatestEventInfo(this, pendingNotification.username, pendingNotification.password, pendingIntent);
                this.notificationManager.notify(1, this.mainNotification);
                pendingNotification.useSsl = true;
                this.lastNotification.useSsl = pendingNotification.useSsl;
                this.lastNotification.port = pendingNotification.port;
                this.lastNotification.host = pendingNotification.host;
                this.lastNotification.username = pendingNotification.username;
                this.lastNotification.password = pendingNotification.password;
            }
        }
    }

    /**
     * Removes the alert notification (id 2) posted by showAlertNotification or
     * showSimpleNotification.
     */
    public final void cancelAlert() {
        this.notificationManager.cancel(2);
    }

    /**
     * Posts notification 2 with auto-cancel (16). Tapping it opens the contact list with a bundle
     * carrying the text and an event code in messageId; the codes passed here are 33, 34 and 37.
     * FLAG_UPDATE_CURRENT refreshes the bundle of an existing matching pending intent.
     */
    private void showAlertNotification(String text, int numLines) {
        this.notificationManager.cancel(2);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.notification_bar_notification, text, when);
        notification.flags |= 16;
        Intent intent = new Intent(this, ContactsListFragmentActivity.class);
        intent.setAction("agent.mail.instantmessanger.showAlertNotification");
        Bundle alertData = new Bundle();
        alertData.putBoolean("handlemessage", true);
        alertData.putInt("messageId", numLines);
        alertData.putString("messageText", text);
        intent.putExtra("contactlist", alertData);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, getText(R.string.app_name), text, contentIntent);
        this.notificationManager.notify(2, notification);
    }

    /**
     * Same as showAlertNotification but with an empty bundle, so tapping only opens the contact
     * list. The matching alert object sits in pendingAlerts.
     */
    private void showSimpleNotification(String text) {
        this.notificationManager.cancel(2);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.notification_bar_notification, text, when);
        notification.flags |= 16;
        Intent intent = new Intent(this, ContactsListFragmentActivity.class);
        intent.setAction("agent.mail.instantmessanger.showAlertNotification");
        intent.putExtra("contactlist", new Bundle());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, getText(R.string.app_name), text, contentIntent);
        this.notificationManager.notify(2, notification);
    }

    public final void onStatusUpdate(BitmapMessage message) {
        notifyEvent(6, -1, -1, message);
    }

    /**
     * Event 600 carries the message flag as arg1 (1 or 0) and the source contact as payload.
     */
    public final void onStatusFlash(BitmapMessage message) {
        notifyEvent(600, message.flag ? 1 : 0, 0, message.getSource());
    }

    /**
     * Asks the avatar loader to fetch the contact's avatar, passing both flags through.
     */
    @Override
    public final void setStatus(Contact source, boolean initDownlo, boolean newStatus) {
        this.sessionManager.requestAvatar(source, initDownlo, newStatus);
    }

    /**
     * Returns the avatar loader's last-modified time for the contact, with file choosing which
     * variant is checked.
     */
    public final long getContactDelay(Contact source, boolean file) {
        return this.sessionManager.getLastModified(source, file);
    }

    /**
     * Cancels the avatar loader's pending request for the contact, passing both flags through.
     */
    public final void updateContactFlags(Contact contact, boolean newStatus, boolean reset) {
        this.sessionManager.cancelRequest(contact, newStatus, reset);
    }

    /**
     * Asks the avatar loader to delete its temporary files.
     */
    public final void refreshSessions() {
        this.sessionManager.clearTempFiles();
    }

    /**
     * Turns a microblog post into a hidden chat message. Four conditions must all hold: the
     * notification preference is on, the text is non-empty, the post was not written by the
     * account itself, and flags shares a bit with 17 (value 1 or 16). For example, flags 16 passes
     * and flags 2 does not. Replies get a suffix naming the replied id. The chat is found or
     * created, the message gets its server id as sequence, and onChatMessageResult treats it as
     * incoming. Event 7 is sent in all cases.
     */
    public final void onMicroblogPost(MrimAccount account, MrimContact2 contact, int flags, String from, long messageId, long timestamp, String text, String id, boolean isReply) {
        if (this.micropostNotificationEnabled && text != null && text.length() > 0 && !account.getLogin().equals(contact.getId()) && (flags & 17) != 0) {
            MrimContact node = (MrimContact) createMessage(1, account.getLogin(), from);
            if (node == null) {
                node = (MrimContact) createChatMessage(1, account.getLogin(), from);
            }
            if (isReply) {
                text = text + " (" + getString(R.string.microblog_reply_to) + " " + id + ") ";
            }
            MrimEvent resendItem = new MrimEvent(1, 1, text, timestamp, -1);
            resendItem.setSequence(messageId);
            resendItem.setHidden(true);
            node.joinGroup(resendItem);
            node.lock();
            onChatMessageResult(node, resendItem, true);
            updateNotificationBar();
        }
        notifyEvent(7, -1, -1, contact);
    }

    /**
     * Searches every type-1 chat for a message with the given id. With command 0, the message is
     * marked unread and listeners are told before it is removed. Any other command removes it
     * without an event.
     */
    public final void dismissMessage(int game, int command) {
        for (int index = this.chats.size() - 1; index >= 0; index--) {
            ContactListNode item = (ContactListNode) this.chats.get(index);
            if (item.getKind() == 1) {
                MrimContact node = (MrimContact) item;
                MrimEvent message = node.getMessageById(game);
                if (message != null) {
                    if (command == 0) {
                        message.markUnread();
                        notifyEvent(5, -1, -1, node);
                    }
                    node.removeMessageById(game);
                }
            }
        }
    }

    /**
     * For each type-2 chat holding the message, the message is marked formatted and removed, and
     * the chat is announced with event 5.
     */
    public final void dismissIcqMessage(long msgId) {
        for (int index = this.chats.size() - 1; index >= 0; index--) {
            ContactListNode item = (ContactListNode) this.chats.get(index);
            if (item.getKind() == 2) {
                IcqConversation node = (IcqConversation) item;
                IcqMessage message = node.getMessageById(msgId);
                if (message != null) {
                    message.markFormatted();
                    node.removeMessageById(msgId);
                    notifyEvent(5, -1, -1, node);
                }
            }
        }
    }

    @Override
    public final MrimStatusResources getMrimConnection() {
        return this.mrimService;
    }

    public final IcqStatusProvider getIcqService() {
        return this.icqService;
    }

    public final ArrayList getChats() {
        return this.chats;
    }

    /**
     * A null account returns the live chat list itself; otherwise a new filtered list is built.
     */
    public final ArrayList getChatsOf(Account account) {
        ArrayList list;
        if (account == null) {
            list = this.chats;
        } else {
            list = new ArrayList();
            for (ContactListNode chat : (ArrayList<ContactListNode>) this.chats) {
                if (chat.getAccount() == account) {
                    list.add(chat);
                }
            }
        }
        return list;
    }

    /**
     * Returns the locked chats in a new list, limited to one account when account is non-null.
     */
    public final ArrayList getActiveChats(Account account) {
        if (this.chats == null) {
            return null;
        }
        ArrayList activeChats = new ArrayList(this.chats.size());
        for (ContactListNode chat : (ArrayList<ContactListNode>) this.chats) {
            if (chat.isLocked() && (account == null || account == chat.getAccount())) {
                activeChats.add(chat);
            }
        }
        return activeChats;
    }

    /**
     * Both this and deleteMessage only refresh listeners with event 5 and rebuild the status bar.
     */
    @Override
    public final void sendMessage(ContactListNode item) {
        notifyEvent(5, -1, -1, item);
        updateNotificationBar();
    }

    @Override
    public final void deleteMessage(ContactListNode item) {
        notifyEvent(5, -1, -1, item);
        updateNotificationBar();
    }

    /**
     * A flagged copy of the event goes back into its chat for display, while the original object
     * is queued to history. Events without a chat are ignored.
     */
    public final void resendMessage(MrimEvent item) {
        ContactListNode source = item.getData();
        if (source != null) {
            MrimEvent m = new MrimEvent(item);
            m.markFlagged();
            source.joinGroup(m);
            notifyEvent(5, -1, -1, source);
            this.historyStore.enqueueRecord(item);
        }
    }

    /**
     * Replaces the account list as a whole and has contactListController load each account's
     * contact files. Increment 42 is broadcast first.
     */
    public final void setAccounts(ArrayList list) {
        sendIncrementBroadcast(42);
        this.accounts = list;
        this.contactListController.loadContactFiles(list);
    }

    /**
     * During a forced close, the contact files are saved instead of notifying listeners. A normal
     * connection sends event 8.
     */
    public final void onConnectionChanged(boolean isConnected) {
        if (forceClose) {
            this.contactListController.saveContactFiles(this.accounts);
        } else if (isConnected) {
            notifyEvent(8, -1, -1, null);
        }
    }

    /**
     * Event 14 is sent before shutdown clears running, so listeners still receive it.
     */
    public final void onLogoutRequested() {
        notifyEvent(14, -1, -1, null);
        shutdown();
    }

    /**
     * Teardown runs once, guarded by running. Receivers are unregistered, accounts are re-enabled,
     * and event 16 is sent before running is cleared; events after that point are dropped by
     * notifyEvent. Any call is ended and the stores are stopped. If a sound player exists and the
     * quit sound is enabled, finishShutdown waits for onSoundFinished; otherwise it runs at once.
     * A Throwable is printed and skips the rest of the teardown.
     */
    private void shutdown() {
        if (this.running) {
            try {
                if (this.networkStateReceiver != null) {
                    unregisterReceiver(this.networkStateReceiver);
                }
                stopCallTone();
                pauseAllAccounts();
                notifyEvent(16, -1, -1, null);
                this.started = false;
                this.running = false;
                cancelCallNotification();
                if (this.currentCall != null) {
                    this.currentCall.setState(0);
                }
                if (!(this.voiceSession == null || this.voiceSession.getState() <= 1)) {
                    endVoiceSession();
                }
                unregisterReceiver(this.callPhoneStateReceiver);
                if (NetworkObserver.instance != null) {
                    NetworkObserver.instance.unregister();
                }
                this.preferences.unregisterOnSharedPreferenceChangeListener(this);
                if (this.phoneStateReceiver != null) {
                    unregisterReceiver(this.phoneStateReceiver);
                }
                this.historyStore.stop();
                this.sessionManager.stop();
                if (this.soundPlayer == null || !AgentRuntime.prefs.getBoolean("preference_sounds_startup_quit", true)) {
                    finishShutdown();
                    return;
                } else {
                    this.soundPlayer.playSoundWithCallback(R.raw.quit, (SoundCallback) this);
                    return;
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Final release of resources, then stopSelf. Foreground state is dropped through the
     * reflective method if present, or through setForegroundFlag. Notifications 1 and 3 are
     * cancelled and the locks released. After a forced close, the dump file is deleted, so the
     * next startSession reconnects nothing from it. Exceptions are swallowed so that started,
     * forceClose and stopSelf are still reset after a failure.
     */
    private void finishShutdown() {
        try {
            if (this.soundPlayer != null) {
                this.soundPlayer.release();
            }
            if (this.setForegroundMethod == null) {
                this.notificationManager.cancel(1);
                this.setForegroundFlag(false);
            } else {
                this.setForegroundArgs[0] = Boolean.TRUE;
                try {
                    this.setForegroundMethod.invoke(this, this.setForegroundArgs);
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e2) {
                }
                this.notificationManager.cancel(1);
            }
            this.notificationManager.cancel(3);
            releaseWifiLock();
            releaseWakeLock();
            if (forceClose) {
                File f = new File(getCacheDir(), "forceclosedump");
                if (f.exists()) {
                    f.delete();
                }
            }
            AgentRuntime.shutdown();
            if (this.mrimService != null) {
                this.mrimService.recycleSmiles();
            }
        } catch (Exception e3) {
        }
        this.started = false;
        forceClose = false;
        stopSelf();
    }

    /**
     * Only the quit sound completes shutdown; other sounds finishing here are ignored.
     */
    @Override
    public final void onSoundFinished(int soundId) {
        if (soundId == R.raw.quit) {
            finishShutdown();
        }
    }

    /**
     * Starts the session once setup is done. Online flags are recomputed, then running is set so
     * that event 1 reaches listeners. Every account gets onAttached, and each offline account
     * marked checked is connected with its sort order as protocol state. Finally the contact list
     * is refreshed if stale and the forceclosedump file is replayed.
     */
    public final void startSession() {
        updateContactOnlineFlags();
        notifyEvent(15, -1, -1, null);
        this.running = true;
        notifyEvent(1, -1, -1, null);
        Iterator it = this.accounts.iterator();
        while (it.hasNext()) {
            ((Account) it.next()).onAttached();
        }
        ArrayList accounts = this.accounts;
        for (int index = accounts.size() - 1; index >= 0; index--) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                Account account = (Account) accounts.get(index);
                if (!account.isOnline() && account.isChecked()) {
                    account.setProtocolState(account.getSortOrder());
                    account.connect();
                }
            } catch (IOException e) {
            }
        }
        this.contactListController.refreshIfStale();
        // Reconnect accounts recorded as online before the service was killed
        try {
            // dumpingState keeps saveAccountState from rewriting the file while it is being read.
            this.dumpingState = true;
            File f = new File(getCacheDir(), "forceclosedump");
            if (f.exists()) {
                FileInputStream fin = new FileInputStream(f);
                DataInputStream bin = new DataInputStream(fin);
                // The file layout matches what saveAccountState writes: a count, then for each
                // account its protocol type, login, online flag and status. Example: count 2 with
                // (1, A, true, 5) and (2, B, false, 0) reconnects only A, using protocol state 5.
                // Entries for accounts that are no longer in the list are skipped.
                for (int count = bin.readInt(); count > 0; count--) {
                    int protType = bin.readInt();
                    String login = bin.readUTF();
                    boolean isOnline = bin.readBoolean();
                    int orderId = bin.readInt();
                    Account account2 = findContact(protType, login);
                    if (isOnline && account2 != null) {
                        account2.setProtocolState(orderId);
                        account2.connect();
                    }
                }
            }
            this.dumpingState = false;
        } catch (IOException e2) {
        }
    }

    /**
     * Creates an account only when no account with the same type and login exists. A duplicate or
     * an unknown type returns null with no side effects. Types 3, 4 and 5 all go through
     * JabberAccount.create, with the type passed on. A new account is added, announced with event
     * 10 and saved to file; type 1 also refreshes push registrations.
     */
    @Override
    public final Account createAccount(int protocolType, String account, String password, boolean isChecked) {
        Account contact = null;
        if (findContact(protocolType, account) == null) {
            switch (protocolType) {
                case 1:
                    contact = MrimAccount.createAccount(account, password);
                    break;
                case 2:
                    contact = IcqAccount.create(account, password);
                    break;
                case 3:
                case 4:
                case 5:
                    contact = JabberAccount.create(protocolType, account, password);
                    break;
                default:
                    return contact;
            }
            contact.setChecked(isChecked);
            this.accounts.add(contact);
            notifyEvent(10, -1, -1, contact);
            updateAccounts(true);
            if (protocolType == 1) {
                syncPushRegistrations();
            }
        }
        return contact;
    }

    /**
     * Removing an account that is not in the list only sends event 11. Otherwise, the chats of the
     * same protocol and login are removed back to front so index shifts skip none, each with event
     * 17. The account is then disconnected, and a type-1 account's push counts are dropped. Event
     * 12 is sent, the list is saved to file, and push registrations are refreshed.
     */
    @Override
    public final void removeAccount(Account account) {
        if (this.accounts.remove(account)) {
            updateContactOnlineFlags();
            int protType = account.getProtocolType();
            String uid = account.getLogin();
            for (int index2 = this.chats.size() - 1; index2 >= 0; index2--) {
                ContactListNode item = (ContactListNode) this.chats.get(index2);
                if (item.getKind() == protType && item.getKey().equals(uid) && this.chats.remove(item)) {
                    notifyEvent(17, -1, -1, item);
                }
            }
            account.disconnect();
            switch (account.getProtocolType()) {
                case 1:
                    if (!(this.pendingMessages == null || ((Pair) this.pendingMessages.entries.get(account.getLogin())) == null)) {
                        this.pendingMessages.entries.remove(account.getLogin());
                        updateNotificationBar();
                        break;
                    }
            }
            notifyEvent(12, -1, -1, account);
            updateAccounts(true);
            syncPushRegistrations();
            return;
        }
        notifyEvent(11, -1, -1, account);
    }

    public final void refreshAll() {
        updateAccounts(false);
    }

    /**
     * saveToFile decides whether contactListController also writes the profiles to file. Most
     * callers pass false; createAccount and removeAccount pass true.
     */
    private void updateAccounts(boolean saveToFile) {
        this.contactListController.saveProfiles(this.accounts, saveToFile);
    }

    @Override
    public final void updateAccount(Account account) {
        notifyEvent(13, -1, -1, account);
        updateAccounts(false);
    }

    /**
     * Prefers startForeground with notification id 1, the same id as the main notification, so the
     * ongoing status-bar entry also serves as the foreground notice. Reflection errors are
     * swallowed. Without that method it falls back to setForeground(true).
     */
    final void setForegroundOn() {
        if (this.startForegroundMethod != null) {
            this.startForegroundArgs[0] = Integer.valueOf(1);
            this.startForegroundArgs[1] = this.mainNotification;
            try {
                this.startForegroundMethod.invoke(this, this.startForegroundArgs);
                return;
            } catch (InvocationTargetException e) {
                return;
            } catch (IllegalAccessException e2) {
                return;
            }
        }
        setForegroundFlag(true);
    }

    /**
     * Looks up setForeground(boolean) by name at call time. Any failure, including a missing
     * method, is ignored.
     */
    private void setForegroundFlag(boolean isForeground) {
        try {
            getClass().getMethod("setForeground", Boolean.TYPE).invoke(this, isForeground);
        } catch (Throwable th) {
        }
    }

    /**
     * Closes a chat. Only when the chat was in the list is the status bar refreshed and event 17
     * sent.
     */
    @Override
    public final void updateMessage(ContactListNode source) {
        if (this.chats.remove(source)) {
            updateNotificationBar();
            notifyEvent(17, -1, -1, source);
        }
    }

    /**
     * Finds the type-1 account for username and passes the second argument to setAvatarPath.
     */
    @Override
    public final void login(String username, String password) {
        Account account = findContact(1, username);
        if (account != null) {
            account.setAvatarPath(password);
        }
    }

    public static void search(MrimAccount account, SavedNameSearch search) {
        account.setSearchInfo(search);
    }

    public final void onSearchResults(ArrayList list) {
        notifyEvent(19, -1, -1, list);
    }

    /**
     * Event 190 passes the code as arg1.
     */
    public final void onProtocolEvent(int eventC) {
        notifyEvent(190, eventC, 0, null);
    }

    /**
     * Sends event 20 with the result, then opens NotificationActivity with the success text for 0
     * and the failure text otherwise. 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when starting an activity from a service context.
     */
    public final void showOperationResult(MrimContact2 contact, int result) {
        notifyEvent(20, result, -1, contact);
        String res = result == 0 ? getString(R.string.operation_success) : getString(R.string.operation_unsuccess);
        Intent intent = new Intent();
        intent.setClass(this, NotificationActivity.class);
        intent.setFlags(268435456);
        intent.putExtra("message", res);
        startActivity(intent);
    }

    public static void addContactWithGroup(MrimAccount account, MrimContact2 contact, String group) {
        account.setContactNote(contact, group);
    }

    @Override
    public final void sendMrimRequest(MrimAccount account, MrimContact2 contact, String text) {
        account.setContactStatusText(contact, text);
    }

    public final void notifyStatusCode(int reqCode) {
        notifyEvent(21, reqCode, -1, null);
    }

    /**
     * Both locks are released only while held. WakeLock and WifiLock are reference-counted by
     * default, so these checks and the isHeld checks in saveAccountState keep at most one
     * acquisition outstanding.
     */
    private void releaseWifiLock() {
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
    }

    private void releaseWakeLock() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    /**
     * Marks the contact list as shown. While it is shown, the alert methods deliver events without
     * a status-bar notice.
     */
    @Override
    public final void disconnect() {
        this.contactListVisible = true;
    }

    public final void onContactListHidden() {
        this.contactListVisible = false;
    }

    public final void onContactBlinking(Contact source) {
        notifyEvent(23, -1, -1, source);
    }

    public final void onContactStopBlinking(Contact source) {
        notifyEvent(25, -1, -1, source);
    }

    /**
     * Event 25 carries added as arg2 (1 or 0) and is followed by event 43.
     */
    public final void onContactUpdated(Contact source, boolean added) {
        notifyEvent(25, 0, added ? 1 : 0, source);
        notifyEvent(43, 0, 0, null);
    }

    @Override
    public final HistoryAdapter loadChatHistory(Contact source, Context context, MrimChatHistory ui) throws IOException {
        return this.historyStore.openHistory(source, context, ui);
    }

    @Override
    public final void sendCommand(int hi, String command, String rate) throws IOException {
        this.historyStore.closeHistory(hi, command, rate);
    }

    /**
     * Called on each account state change. It sends event 27 and refreshes the status bar. It arms
     * a 120000 ms (2 minute) delayed task when sync is enabled, this is a type-1 account at state
     * 1, and no type-1 account is online. It then rewrites the dump file and finally holds or
     * releases the wake and Wi-Fi locks.
     */
    public final void saveAccountState(Account account, int state) {
        notifyEvent(27, state, -1, account);
        updateNotificationBar();
        if (this.contactListController.isSyncEnabled() && account.getProtocolType() == 1 && state == 1 && countOnlineMrimAccounts() == 0) {
            this.delayedHandler.postDelayed(this.callTimeoutTask, 120000);
        }
        // Record which accounts are online so they can be restored after a forced close
        try {
            // Skipped before startSession and while the dump is being replayed. The file is
            // rewritten whole each time, with one record per account in list order.
            if (this.running && !this.dumpingState) {
                File f = new File(getCacheDir(), "forceclosedump");
                FileOutputStream fout = new FileOutputStream(f);
                DataOutputStream dout = new DataOutputStream(fout);
                ArrayList accounts = this.accounts;
                int count = accounts.size();
                dout.writeInt(count);
                for (int i = 0; i < count; i++) {
                    Account ptr = (Account) accounts.get(i);
                    dout.writeInt(ptr.getProtocolType());
                    dout.writeUTF(ptr.getLogin());
                    dout.writeBoolean(ptr.isOnline());
                    dout.writeInt(ptr.getStatus());
                }
                dout.close();
                fout.close();
            }
        } catch (IOException e) {
        }
        // The locks are held while any account is online, connecting or visible. The wake lock
        // uses level 1 (PARTIAL_WAKE_LOCK, CPU only) and the Wi-Fi lock uses mode 1
        // (WIFI_MODE_FULL).
        if (hasOnlineAccount() || hasConnectingAccount() || hasAccountWithFlag()) {
            if (this.wakeLock == null) {
                this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(1, "agent.mail.instantmessanger");
            }
            if (!this.wakeLock.isHeld()) {
                this.wakeLock.acquire();
            }
            if (this.wifiLock == null) {
                this.wifiLock = ((WifiManager) getSystemService("wifi")).createWifiLock(1, IMService.class.getName());
            }
            if (!this.wifiLock.isHeld()) {
                this.wifiLock.acquire();
                return;
            }
            return;
        }
        releaseWakeLock();
        releaseWifiLock();
    }

    /**
     * Queues an InvalidLoginAlert, shows a status-bar notice if the list is hidden, sends event 42
     * and saves the profiles.
     */
    public final void onLoginInvalid(Account account) {
        String text = getString(R.string.contact_list_invalid_login);
        InvalidLoginAlert attachment = new InvalidLoginAlert(text, account);
        if (!this.contactListVisible) {
            showSimpleNotification(text);
        }
        this.pendingAlerts.addElement(attachment);
        notifyEvent(42, -1, -1, null);
        updateAccounts(false);
    }

    public final int getAccountCount() {
        return this.accounts != null ? this.accounts.size() : 0;
    }

    public final int countAccountsOfType(int type) {
        int count = 0;
        if (this.accounts != null) {
            for (Account account : (ArrayList<Account>) this.accounts) {
                if (account.getProtocolType() == type) {
                    count++;
                }
            }
        }
        return count;
    }

    public final int countOnlineMrimAccounts() {
        int count = 0;
        if (this.accounts != null) {
            for (Account account : (ArrayList<Account>) this.accounts) {
                if (account.getProtocolType() == 1 && account.isOnline()) {
                    count++;
                }
            }
        }
        return count;
    }

    public final int countConnectedAccounts() {
        int count = 0;
        if (this.accounts != null) {
            for (Account account : (ArrayList<Account>) this.accounts) {
                if (account.isOnline()) {
                    count++;
                }
            }
        }
        return count;
    }

    public final void setMrimNick(MrimAccount account, String nick) {
        account.setStatusText(nick);
        notifyEvent(27, -1, -1, account);
    }

    public final void notifyMrimEvent(int eventIndex, MrimAccount account) {
        notifyEvent(29, eventIndex, -1, account);
    }

    public final boolean hasConnectingAccount() {
        ArrayList accounts = this.accounts;
        if (accounts != null) {
            for (int index = accounts.size() - 1; index >= 0; index--) {
                if (((Account) accounts.get(index)).isConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the account list is null or no account has a non-empty contact list.
     */
    public final boolean noAccountHasContacts() {
        ArrayList accounts = this.accounts;
        if (accounts == null) {
            return true;
        }
        for (int index = accounts.size() - 1; index >= 0; index--) {
            ArrayList contacts = ((Account) accounts.get(index)).getContacts();
            if (contacts != null && contacts.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for a chat that both matches the contact and is locked.
     */
    public final boolean hasMatchingChat(Contact source) {
        int index = this.chats.size() - 1;
        while (index >= 0) {
            ContactListNode node = (ContactListNode) this.chats.get(index);
            if (!node.matches(source) || !node.isLocked()) {
                index--;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the text from two resource parts around the login, then queues a ContactListItem
     * alert and sends event 42. A status-bar notice is added only when the list is hidden.
     */
    public final void onDoubleLogin(MrimAccount account) {
        String text = new StringBuffer(getString(R.string.double_login_part1)).append(" ").append(account.getLogin()).append(" ").append(getString(R.string.double_login_part2)).toString();
        ContactListItem item = new ContactListItem(text);
        if (!this.contactListVisible) {
            showSimpleNotification(text);
        }
        this.pendingAlerts.addElement(item);
        notifyEvent(42, -1, -1, null);
    }

    /**
     * Keeps the cached preference fields in step with the stored values; unknown keys are ignored.
     * The conference sound flag is only read here, so it stays true, as set in the constructor,
     * until its key changes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("micropost_notification".equals(key)) {
            this.micropostNotificationEnabled = prefs.getBoolean("micropost_notification", true);
        } else if ("preference_vibro_is_on".equals(key)) {
            this.vibroEnabled = prefs.getBoolean("preference_vibro_is_on", true);
        } else if ("vibro_duration_preference".equals(key)) {
            this.vibroDuration = Integer.parseInt(prefs.getString("vibro_duration_preference", "200"));
        } else if ("preference_light_notification".equals(key)) {
            this.lightNotificationEnabled = prefs.getBoolean("preference_light_notification", true);
        } else if ("preference_typing_notification_accept".equals(key)) {
            this.typingNotificationAccept = this.preferences.getBoolean("preference_typing_notification_accept", true);
        } else if ("preference_typing_notification_send".equals(key)) {
            this.typingNotificationSend = this.preferences.getBoolean("preference_typing_notification_send", true);
        } else if ("preference_sounds_incoming_message".equals(key)) {
            this.incomingSoundEnabled = this.preferences.getBoolean("preference_sounds_incoming_message", true);
        } else if ("preference_sounds_microblog".equals(key)) {
            this.microblogSoundEnabled = this.preferences.getBoolean(key, true);
        } else if ("preference_sounds_conference".equals(key)) {
            this.conferenceSoundEnabled = this.preferences.getBoolean(key, true);
        } else if ("preference_sounds_outgoing_message".equals(key)) {
            this.outgoingSoundEnabled = this.preferences.getBoolean("preference_sounds_outgoing_message", true);
        } else if ("preference_sounds_contact_online".equals(key)) {
            this.contactOnlineSoundEnabled = this.preferences.getBoolean("preference_sounds_contact_online", true);
        } else if ("preference_sounds_contact_offline".equals(key)) {
            this.contactOfflineSoundEnabled = this.preferences.getBoolean("preference_sounds_contact_offline", true);
        } else if ("preference_sounds_disconnect".equals(key)) {
            this.disconnectSoundEnabled = this.preferences.getBoolean("preference_sounds_disconnect", true);
        }
    }

    /**
     * Only login status 1 produces an alert; other values are ignored.
     */
    public final void onDoubleLoginIcq(IcqAccount account, int loginStatus) {
        if (loginStatus == 1) {
            String text = getString(R.string.double_login_part1) + " " + account.getLogin() + " " + getString(R.string.double_login_part2);
            ContactListItem item = new ContactListItem(text);
            if (!this.contactListVisible) {
                showSimpleNotification(text);
            }
            this.pendingAlerts.addElement(item);
            notifyEvent(42, -1, -1, null);
        }
    }

    /**
     * Type 0 returns a copy of all accounts; any other value filters by protocol type into a new
     * list.
     */
    public final ArrayList getAccountsOfType(int type) {
        ArrayList list;
        if (type == 0) {
            list = new ArrayList(this.accounts);
        } else {
            list = new ArrayList();
            for (Account account : (ArrayList<Account>) this.accounts) {
                if (account.getProtocolType() == type) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    /**
     * Returns the position among all accounts, not only type-1 ones, of the first type-1 account
     * whose login matches ignoring case, or -1.
     */
    public final int findMrimAccountIndex(String contactId) {
        int index = -1;
        if (this.accounts == null) {
            return -1;
        }
        ArrayList accounts = this.accounts;
        int index2 = -1;
        for (Account account : (ArrayList<Account>) accounts) {
            index2++;
            if (account.getProtocolType() == 1 && account.getLogin().equalsIgnoreCase(contactId)) {
                index = index2;
                break;
            }
        }
        return index;
    }

    /**
     * Starts NotificationActivity in a new task with the composed error text, built from two
     * resource parts, the display name and the error.
     */
    public final void showLoginError(Account account, String loginError) {
        String text = getString(R.string.login_error_part1) + " " + account.getDisplayName() + " " + getString(R.string.login_error_part2) + " " + loginError;
        Intent intent = new Intent();
        intent.setClass(this, NotificationActivity.class);
        intent.setFlags(268435456);
        intent.putExtra("message", text);
        startActivity(intent);
    }

    @Override
    public final void deleteContact(Contact source) {
        if (this.historyStore != null) {
            this.historyStore.deleteHistory(source);
        }
    }

    /**
     * With sync enabled, the event is forwarded through the first online type-1 account found
     * scanning from the end, and dropped when none is online. Without sync, the ICQ account
     * requests authorization only when more than 10000 ms have passed since the sync time.
     */
    public final void onIcqEvent(IcqAccount account, int type, int lang, String user, int id, String data) {
        if (this.contactListController.isSyncEnabled()) {
            ArrayList accounts = this.accounts;
            MrimAccount mrim = null;
            for (int index = accounts != null ? accounts.size() - 1 : -1; index >= 0; index--) {
                Account account2 = (Account) accounts.get(index);
                if (account2.getProtocolType() == 1 && account2.isOnline()) {
                    mrim = (MrimAccount) account2;
                    break;
                }
            }
            if (mrim != null) {
                mrim.sendIcqMessage(account, type, lang, user, id, data);
                return;
            }
            return;
        } else if (System.currentTimeMillis() - this.contactListController.getSyncTime() > 10000) {
            account.requestAuthorization();
        }
    }

    public final void flushIcq() {
        this.icqService.loadResources();
    }

    public final void flushContactList() {
        this.contactListController.loadProfiles();
    }

    public final void flushMrim() {
        this.mrimService.loadResources();
    }

    public static void prepareTestMode() {
    }

    public static int getLargeIconSize() {
        return 640;
    }

    public static int getSmallIconSize() {
        return 100;
    }

    public final long getRefreshInterval() {
        return this.contactListController.getSyncOffset();
    }

    public final void setContactListTimestamp(long timestamp) {
        this.contactListController.setSyncOffset(timestamp);
    }

    public final boolean isContactListReady() {
        return this.contactListController.isSyncEnabled();
    }

    public final void setContactListEnabled(boolean enabled) {
        this.contactListController.setSyncEnabled(enabled);
    }

    /**
     * Sends event 33 when the contact list is shown; otherwise posts a status-bar alert that
     * carries 33 in its bundle. notifyAuthDenied and notifyAlertText follow the same pattern with
     * 34 and 37.
     */
    public final void notifyAuthRequest() {
        if (this.contactListVisible) {
            notifyEvent(33, -1, -1, null);
        } else {
            showAlertNotification("", 33);
        }
    }

    public final void notifyAuthDenied() {
        if (this.contactListVisible) {
            notifyEvent(34, -1, -1, null);
        } else {
            showAlertNotification("", 34);
        }
    }

    /**
     * Stores the request for getIcqProtocol and announces it with event 36.
     */
    public final void setIcqAccountRequest(SnacUserInfo userInfo) {
        this.pendingIcqRequest = userInfo;
        notifyEvent(36, -1, -1, userInfo);
    }

    @Override
    public final SnacUserInfo getIcqProtocol() {
        return this.pendingIcqRequest;
    }

    @Override
    public final void clearIcqRequest() {
        this.pendingIcqRequest = null;
    }

    public final void notifyAlertText(String text) {
        if (this.contactListVisible) {
            notifyEvent(37, -1, -1, text);
        } else {
            showAlertNotification(text, 37);
        }
    }

    /**
     * Queues a ContactOperation. Event 42 encodes the account as 1000000 plus its list position,
     * so notifyEvent delivers it only to listeners filtered on that account or not filtered at
     * all.
     */
    public final void onIcqAuthRequest(IcqAccount account, String target, String reason) {
        ContactOperation request = new ContactOperation(account, target, reason);
        String text = new StringBuffer(getString(R.string.icq_protocol_auth_request_part1)).append(" ").append(target).append(" ").append(getString(R.string.icq_protocol_auth_request_part2)).toString();
        if (!this.contactListVisible) {
            showSimpleNotification(text);
        }
        this.pendingAlerts.addElement(request);
        notifyEvent(42, -1, 1000000 + indexOfAccount(account), null);
    }

    public final Vector getPendingAlerts() {
        return this.pendingAlerts;
    }

    public final void notifyDialog(Object payload) {
        notifyEvent(39, -1, -1, payload);
    }

    public final void notifyDialogClosed() {
        notifyEvent(40, -1, -1, null);
    }

    /**
     * Like onIcqAuthRequest but queues a ContactAction and shows both name and nick. Event 42 is
     * sent without an account index, and the auth sound is played.
     */
    public final void onMrimAuthRequest(MrimAccount account, String name, String nick, String group) {
        ContactAction request = new ContactAction(account, name, nick, group);
        String text = new StringBuffer(getString(R.string.icq_protocol_auth_request_part1)).append(" ").append(name).append(" (").append(nick).append(") ").append(getString(R.string.icq_protocol_auth_request_part2)).toString();
        if (!this.contactListVisible) {
            showSimpleNotification(text);
        }
        this.pendingAlerts.addElement(request);
        notifyEvent(42, -1, -1, null);
        this.soundPlayer.playSound(R.raw.auth);
    }

    /**
     * Queues a ConnectFailedAlert for the account and sends event 42, with a status-bar notice
     * when the list is hidden.
     */
    public final void onConnectFailed(Account account) {
        String text = getString(R.string.agent_connecting_failed);
        ConnectFailedAlert attachment = new ConnectFailedAlert(text, account);
        if (!this.contactListVisible) {
            showSimpleNotification(text);
        }
        this.pendingAlerts.addElement(attachment);
        notifyEvent(42, -1, -1, null);
    }

    /**
     * Queues a ConnectTimeoutAlert carrying the timeout in milliseconds and sends event 42, with a
     * status-bar notice when the list is hidden.
     */
    public final void onConnectTimeout(Account account, int msecs) {
        String text = getString(R.string.agent_connecting_timeout);
        ConnectTimeoutAlert attachment = new ConnectTimeoutAlert(account, msecs, text);
        if (!this.contactListVisible) {
            showSimpleNotification(text);
        }
        this.pendingAlerts.addElement(attachment);
        notifyEvent(42, -1, -1, null);
    }

    public static void prepareAlertMode() {
    }

    public final void notifyContactEvent(Contact source) {
        notifyEvent(44, -1, -1, source);
    }

    public final boolean isTypingAcceptEnabled() {
        return this.typingNotificationAccept;
    }

    /**
     * Returns the send-typing preference.
     */
    @Override
    public final boolean isLoggedIn() {
        return this.typingNotificationSend;
    }

    /**
     * Outgoing MRIM transfer lifecycle. The start creates notification 3, and progress reports its
     * value as arg1 of event 46. Errors, timeouts, declines and peer cancels change the text and
     * add flag 16 (auto-cancel). Completion cancels the notification.
     */
    public final void onFileTransferStarted(FileSender transfer) {
        notifyEvent(45, -1, -1, transfer);
        showFileTransferNotification(transfer.getAccount(), transfer.getPeer());
    }

    public final void onFileProgress(FileSender transfer, int value) {
        notifyEvent(46, value, -1, transfer);
    }

    public final void onFileTransferDone(FileSender transfer) {
        notifyEvent(47, -1, -1, transfer);
        transfer.getAccount();
        transfer.getPeer();
        cancelTransferNotification();
    }

    public final void onFileTransferError(FileSender transfer) {
        notifyEvent(48, -1, -1, transfer);
        updateTransferNotification(transfer.getAccount(), transfer.getPeer(), getString(R.string.file_sending_error), 16);
    }

    public final void onFileTransferTimeout(FileSender transfer) {
        notifyEvent(50, -1, -1, transfer);
        updateTransferNotification(transfer.getAccount(), transfer.getPeer(), getString(R.string.file_sending_no_reply), 16);
    }

    public final void onFileTransferDeclined(FileSender transfer) {
        notifyEvent(52, -1, -1, transfer);
        updateTransferNotification(transfer.getAccount(), transfer.getPeer(), getString(R.string.file_sending_declined), 16);
    }

    public final void onFileTransferCanceled(FileSender transfer) {
        notifyEvent(53, -1, -1, transfer);
        updateTransferNotification(transfer.getAccount(), transfer.getPeer(), getString(R.string.file_sending_canceled_by_peer), 16);
    }

    public final void onFileTransferFinished(FileSender transfer) {
        transfer.getAccount();
        transfer.getPeer();
        cancelTransferNotification();
    }

    @Override
    public final void registerListener(FileTransfer transfer) {
        transfer.getAccount();
        transfer.getContact();
        cancelTransferNotification();
    }

    /**
     * Replaces any earlier transfer notification with a fresh one, so flags added to the old one,
     * such as auto-cancel, do not carry over.
     */
    private void showFileTransferNotification(Account account, Contact contact) {
        this.notificationManager.cancel(3);
        long when = System.currentTimeMillis();
        this.transferNotification = new Notification(R.drawable.ic_files, getString(R.string.files_transfer), when);
        updateTransferNotification(account, contact, getString(R.string.files_transfer), 0);
    }

    /**
     * Flags are OR-ed onto the existing notification and never removed. Tapping opens the MRIM
     * chat for type 1, the ICQ chat for type 2, and an intent with no target class for other
     * types. PendingIntent flag 0 reuses a matching pending intent along with its earlier extras.
     */
    private void updateTransferNotification(Account account, Contact contact, String text, int flags) {
        if (this.transferNotification != null) {
            this.transferNotification.flags |= flags;
            Intent intent = new Intent();
            if (account.getProtocolType() == 1) {
                intent.setClass(this, MrimChatActivity.class);
            } else if (account.getProtocolType() == 2) {
                intent.setClass(this, ICQChatActivity.class);
            }
            intent.putExtra("profileid", account.getLogin());
            intent.putExtra("contactid", contact.getId());
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            this.transferNotification.setLatestEventInfo(this, getText(R.string.app_name), text, contentIntent);
            this.notificationManager.notify(3, this.transferNotification);
        }
    }

    private void cancelTransferNotification() {
        this.notificationManager.cancel(3);
    }

    /**
     * Incoming MRIM transfers send events only; when done or cancelled, they update notification 3
     * if it exists.
     */
    public final void onIncomingFileStarted(FileReceiver transfer) {
        notifyEvent(54, -1, -1, transfer);
    }

    public final void onIncomingFileProgress(FileReceiver transfer, int value) {
        notifyEvent(55, value, -1, transfer);
    }

    public final void onIncomingFileDone(FileReceiver transfer) {
        notifyEvent(56, -1, -1, transfer);
        updateTransferNotification(transfer.getMrimSession(), transfer.getContact(), getString(R.string.files_receiving_completed_success_notification), 16);
    }

    public final void onIncomingFileCanceled(FileReceiver transfer) {
        notifyEvent(57, -1, -1, transfer);
        updateTransferNotification(transfer.getMrimSession(), transfer.getContact(), getString(R.string.file_sending_canceled_by_peer), 16);
    }

    /**
     * An incoming error opens a new transfer notification with the generic transfer text and sends
     * no event.
     */
    public final void onIncomingFileError(FileReceiver transfer) {
        showFileTransferNotification(transfer.getMrimSession(), transfer.getContact());
    }

    public final void dismissFileNotice() {
        this.notificationManager.cancel(3);
    }

    public final void dismissFileNoticeAlt() {
        this.notificationManager.cancel(3);
    }

    public final void dismissFileNoticeAlt2() {
        this.notificationManager.cancel(3);
    }

    /**
     * ICQ transfer callbacks mirror the MRIM ones, using events in the 58 to 65 range.
     */
    public final void onIcqFileDone(FileTransfer transfer) {
        notifyEvent(58, -1, -1, transfer);
        showFileTransferNotification(transfer.getAccount(), transfer.getContact());
    }

    /**
     * The reason is sent both as arg1 and boxed as the payload.
     */
    public final void notifyIcqFileStatus(int reason) {
        notifyEvent(59, reason, -1, Integer.valueOf(reason));
    }

    public final void onIcqFileDeclined(FileTransfer transfer) {
        notifyEvent(62, -1, -1, transfer);
        updateTransferNotification(transfer.getAccount(), transfer.getContact(), getString(R.string.file_sending_declined), 16);
    }

    public final void onIcqFileFinished(FileTransfer transfer) {
        notifyEvent(60, -1, -1, transfer);
        transfer.getAccount();
        transfer.getContact();
        cancelTransferNotification();
    }

    public final void onIcqIncomingStarted(DirectConnection connection) {
        notifyEvent(63, -1, -1, connection);
    }

    public final void showIcqIncomingNotification(DirectConnection connection) {
        showFileTransferNotification(connection.getAccount(), connection.getContact());
    }

    public final void onIcqIncomingProgress(DirectConnection connection, int value) {
        notifyEvent(64, value, -1, connection);
    }

    public final void dismissIcqFileNotice() {
        this.notificationManager.cancel(3);
    }

    public final void onIcqIncomingDone(DirectConnection connection) {
        notifyEvent(65, -1, -1, connection);
        updateTransferNotification(connection.getAccount(), connection.getContact(), getString(R.string.files_receiving_completed_success_notification), 16);
    }

    public final void dismissIcqFileNoticeAlt() {
        this.notificationManager.cancel(3);
    }

    public final void dismissIcqFileNoticeAlt2() {
        this.notificationManager.cancel(3);
    }

    public final boolean isContactListShownFlag() {
        return this.contactListVisible;
    }

    public final void setSelectedContacts(HashMap contactMap) {
        this.selectedContacts = contactMap;
    }

    /**
     * Reports a contact as selected only while the contact list is shown.
     */
    public final boolean isContactSelected(Contact contact) {
        return this.contactListVisible && this.selectedContacts != null && this.selectedContacts.containsKey(contact);
    }

    /**
     * Appends statistics for each account whose type is not 1. The account writes into a scratch
     * buffer and is reset, and non-empty data is framed as short 48, byte 3, a short length, then
     * the bytes. The 2-hour reminder (7200000 ms) is then re-armed, after removing any pending one
     * so only one stays queued.
     */
    public final void writeStatistics(DataBuffer outBuf) {
        if (this.accounts != null) {
            for (Account account : (ArrayList<Account>) this.accounts) {
                if (account.getProtocolType() != 1) {
                    DataBuffer buf = new DataBuffer();
                    account.readFromBuffer(buf);
                    account.reset();
                    if (buf.available() > 0) {
                        outBuf.writeShort(48);
                        outBuf.writeByte(3);
                        outBuf.writeShort(buf.available());
                        outBuf.writeBuffer(buf);
                    }
                }
            }
            this.reminderHandler.removeCallbacks(this.reminderTask);
            this.reminderHandler.postDelayed(this.reminderTask, 7200000);
        }
    }

    /**
     * Creates a separate MRIM account whose display name and status message are set to
     * "statistics", and connects it.
     */
    public static void reportStatistics() {
        MrimAccount account = new MrimAccount();
        account.setDisplayName("statistics");
        account.setStatusMessage("statistics");
        account.connect();
    }

    public final int getAppVersionCode() {
        return this.appVersionCode;
    }

    /**
     * Event 67 carries a message text, with the owner's list position offset by 1000000 for
     * filtering.
     */
    public final void onIcqImNotFound(SnacUserInfo msg) {
        notifyEvent(67, -1, 1000000 + indexOfAccount(msg.getOwner()), getString(R.string.imcontact_not_found));
    }

    /**
     * Maps code 3 to the already-exists text and every other code to the generic failure text.
     */
    public final void onImErrorStatus(int code, Account account) {
        String message;
        if (code == 3) {
            message = getString(R.string.imcontact_already_exists);
        } else {
            message = getString(R.string.operation_unsuccess);
        }
        notifyEvent(67, -1, 1000000 + indexOfAccount(account), message);
    }

    /**
     * Maps code 3 to the not-found text, code 5 to the already-exists text, and any other code to
     * the generic failure text.
     */
    public final void onImErrorNotFound(int code, Account account) {
        String message;
        if (code == 3) {
            message = getString(R.string.imcontact_not_found);
        } else if (code == 5) {
            message = getString(R.string.imcontact_already_exists);
        } else {
            message = getString(R.string.operation_unsuccess);
        }
        notifyEvent(67, -1, 1000000 + indexOfAccount(account), message);
    }

    public final void saveMessage(HistoryRecord message) {
        this.historyStore.enqueueRecord(message);
    }

    /**
     * Identity search returning -1 when the account is not in the list. After the 1000000 offset,
     * -1 becomes 999999, so notifyEvent resolves no account.
     */
    private int indexOfAccount(Account account) {
        int i = 0;
        for (Account account2 : (ArrayList<Account>) this.accounts) {
            if (account2 == account) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * For each contact of each online account, notified is set to true when any online account,
     * the owner included in the scan, reports isSameContact for it, and to false otherwise. The
     * work grows with contacts times accounts.
     */
    public final void updateContactOnlineFlags() {
        ArrayList<Contact> contacts;
        for (Account acc : (ArrayList<Account>) this.accounts) {
            if (acc.isOnline()) {
                contacts = acc.getContacts();
                for (Contact contact : contacts) {
                    contact.notified = false;
                    for (Account account : (ArrayList<Account>) this.accounts) {
                        if (account.isOnline() && account.isSameContact(contact)) {
                            contact.notified = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts an outgoing call. The call toggles are reset and a new CallInfo is made at state 100.
     * Without an engine in state 2, a new VoiceCall and engine are created, and the ringing
     * request waits for onVolumeChanged(2). With an engine already in state 2, it is reused and
     * notifyCallRinging runs at once. The waiting tone loops, and an outgoing-call event is added
     * to history.
     */
    @Override
    public final void loginWithServer(String stun, String turn, String SnUrl) {
        resetCallState();
        if (this.voiceSession == null || this.voiceSession.getState() != 2) {
            this.voiceSession = new VoiceCall(this, this);
            this.currentCall = new CallInfo(stun, turn, SnUrl);
            this.voiceSession.setCallInfo(this.currentCall);
            CallHistory.markCallCreated(this, this.currentCall);
            this.voiceSession.createEngine();
            this.currentCall.setState(100);
        } else {
            this.currentCall = new CallInfo(stun, turn, SnUrl);
            this.voiceSession.setCallInfo(this.currentCall);
            this.currentCall.setState(100);
            try {
                if (false) {
                    throw (IOException) null;
                }
                notifyCallRinging();
            } catch (IOException e) {
            }
        }
        playCallTone(R.raw.call_waiting);
        this.ringtoneResId = R.raw.call_waiting;
        CallInfo call = this.currentCall;
        if (call != null) {
            MrimAccount mrimAccount = (MrimAccount) findContact(1, this.currentCall.getLogin());
            if (mrimAccount != null) {
                MrimTimedEvent event = new MrimTimedEvent(4, 2, getString(R.string.voip_chat_history_outgoing_call), System.currentTimeMillis(), 2);
                mrimAccount.addEvent(event, call.getName(), false);
                this.historyStore.enqueueRecord(event);
            }
        }
    }

    /**
     * Takes a new incoming call only when there is no call or the current one is at state 0; calls
     * arriving otherwise are ignored. With GSM phone state 2, the call is built with its keys and
     * handed straight to updateState, without UI. Otherwise the incoming-call screen starts in a
     * new task and the call notification is shown. Ringer mode 1 vibrates only; 2, or -1 when
     * there is no receiver, also loops the tone. Any other mode stays silent.
     */
    public final void onIncomingVoiceCall(String myLogin, String remoteLogin, String contactName, byte[] sessionId, byte[] session2Id, byte[] key, String remoteServer, String junkKey, String junkValue) {
        if (this.currentCall == null || this.currentCall.getState() == 0) {
            int gsmState = this.callPhoneStateReceiver != null ? this.callPhoneStateReceiver.getPhoneState() : -1;
            if (gsmState == 2) {
                this.currentCall = new CallInfo(sessionId, myLogin, remoteLogin, contactName);
                this.currentCall.setState(1);
                this.currentCall.setKeys(remoteLogin, sessionId, session2Id, key, remoteServer, junkKey, junkValue);
                resetCallState();
                updateState();
                return;
            }
            this.currentCall = new CallInfo(sessionId, myLogin, remoteLogin, contactName);
            this.currentCall.setState(1);
            Intent activityIntent = new Intent(this, IncomingCallActivity.class);
            activityIntent.putExtra("profile_id", myLogin);
            activityIntent.putExtra("contact_id", remoteLogin);
            activityIntent.putExtra("contact_name", contactName);
            activityIntent.addFlags(268435456);
            startActivity(activityIntent);
            this.currentCall.setKeys(remoteLogin, sessionId, session2Id, key, remoteServer, junkKey, junkValue);
            resetCallState();
            showCallNotification(false);
            int callState = -1;
            if (this.callPhoneStateReceiver != null) {
                callState = VocieCallsPhoneStateRceivers.getRingerMode();
            }
            if (callState == 1) {
                this.vibrator.vibrate(vibratePattern, 0);
            } else if (callState == -1 || callState == 2) {
                playCallTone(R.raw.call_in);
                this.vibrator.vibrate(vibratePattern, 0);
                this.ringtoneResId = R.raw.call_in;
            }
        }
    }

    /**
     * Answers the ringing call and stops the tone. For a known type-1 account, it either creates a
     * new engine and sets state 2, so that onVolumeChanged(2) connects later, or, with an engine
     * in state 2 and a call at state 1, connects now. An incoming-call event is then written to
     * history.
     */
    @Override
    public final void clearNotifications() {
        stopCallTone();
        if (this.currentCall != null) {
            MrimAccount mrimAccount = (MrimAccount) findContact(1, this.currentCall.getLogin());
            if (mrimAccount != null) {
                if (this.voiceSession == null) {
                    this.voiceSession = new VoiceCall(this, this);
                    this.voiceSession.setCallInfo(this.currentCall);
                    CallHistory.markCallCreated(this, this.currentCall);
                    this.voiceSession.createEngine();
                    this.currentCall.setState(2);
                } else if (this.voiceSession.getState() == 2 && this.currentCall.getState() == 1) {
                    this.voiceSession.setCallInfo(this.currentCall);
                    this.voiceSession.clearPending();
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        connectVoiceCall();
                    } catch (IOException e) {
                    }
                }
            }
            CallInfo call = this.currentCall;
            if (call != null) {
                MrimAccount account = (MrimAccount) findContact(1, this.currentCall.getLogin());
                if (account != null) {
                    MrimTimedEvent event = new MrimTimedEvent(4, 1, getString(R.string.voip_chat_history_incoming_call), System.currentTimeMillis(), 1);
                    account.addEvent(event, call.getName(), false);
                    this.historyStore.enqueueRecord(event);
                }
            }
        }
    }

    /**
     * Stops the tone and the call notification. When the call's account and keys are known, it
     * sends the session id and first key through the account and sets the call to state 0.
     */
    @Override
    public final void updateState() {
        stopCallTone();
        cancelCallNotification();
        if (this.currentCall != null) {
            MrimAccount mrimAccount = (MrimAccount) findContact(1, this.currentCall.getLogin());
            if (mrimAccount != null) {
                CallKeys keys = this.currentCall.getKeys();
                if (keys != null) {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        mrimAccount.sendCallData(keys.sessionId, keys.keyA);
                        this.currentCall.setState(0);
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Records CallHistory state 3 for the current call.
     */
    @Override
    public final void onCallFailed() {
        if (this.currentCall != null) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                CallHistory.notifyCallState(this, 3, this.currentCall);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Allowed only when the call's type-1 account exists and is online.
     */
    @Override
    public final boolean onCallRequested(CallInfo callManager) {
        Account myAcc = findContact(1, callManager.getLogin());
        boolean o = myAcc != null ? myAcc.isOnline() : false;
        return o;
    }

    /**
     * Forwards engine data to the network through the call's type-1 account; data for an unknown
     * account is dropped.
     */
    @Override
    public final void onDataReceived(byte[] data, CallInfo callManager) {
        MrimAccount mrimAccount = (MrimAccount) findContact(1, callManager.getLogin());
        if (mrimAccount != null) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                mrimAccount.sendCallBytes(data, callManager);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Engine callback. Code 2 connects an answered incoming call (state 2) or sends the ringing
     * request for a new outgoing call (state 100). Code 4 moves state 3 to 4, or 103 to 104. Every
     * invocation cancels the hold timer.
     */
    @Override
    public final void onVolumeChanged(int uVolume) {
        if (uVolume == 2) {
            if (this.currentCall != null && this.currentCall.getState() == 2) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    connectVoiceCall();
                } catch (IOException e) {
                }
            }
            if (this.currentCall != null && this.currentCall.getState() == 100) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    notifyCallRinging();
                } catch (IOException e2) {
                }
            }
        } else if (uVolume == 4) {
            if (this.currentCall != null && this.currentCall.getState() == 3) {
                this.currentCall.setState(4);
            }
            if (this.currentCall != null && this.currentCall.getState() == 103) {
                this.currentCall.setState(104);
            }
        }
        cancelHoldTimer();
    }

    /**
     * Needs an engine in state 2 and a call at state 100. It asks the account to request the call
     * and moves the call to 101; onCallKeys continues from there.
     */
    private void notifyCallRinging() {
        if (this.voiceSession != null && this.voiceSession.getState() == 2 && this.currentCall != null && this.currentCall.getState() == 100) {
            MrimAccount mrimAccount = (MrimAccount) findContact(1, this.currentCall.getLogin());
            if (mrimAccount != null) {
                CallInfo callManager = this.currentCall;
                mrimAccount.requestVoiceCall();
                this.currentCall.setState(101);
            }
        }
    }

    /**
     * Runs for an engine in state 2 and a call at state 1 or 2 that has keys. The engine gets its
     * servers from the keys and starts, the account sends the call info, and the call moves to
     * state 3.
     */
    private void connectVoiceCall() {
        if (this.voiceSession != null && this.voiceSession.getState() == 2 && this.currentCall != null && (this.currentCall.getState() == 2 || this.currentCall.getState() == 1)) {
            CallKeys keys = this.currentCall.getKeys();
            if (keys != null) {
                this.voiceSession.configureServers(keys.keyB, keys.keyC, keys.token, keys.peerLogin, keys.ticket);
                CallHistory.markCallCreated(this, this.currentCall);
                this.voiceSession.startEngine();
                MrimAccount mrimAccount = (MrimAccount) findContact(1, this.currentCall.getLogin());
                if (mrimAccount != null) {
                    mrimAccount.sendCallInfo(this.currentCall);
                    this.currentCall.setState(3);
                }
            }
        }
    }

    public final void onVoiceFrame(byte[] frame) {
        if (this.voiceSession != null) {
            this.voiceSession.onReceive(frame);
        }
    }

    /**
     * Ends the call whose id matches. Ended-call history is written when engine flag bit 1 is set.
     * The checks then run in order. An engine at 2 or more with call state 1 or more ends the
     * session with event 78. Otherwise, a call still at 1 gets event 76 and a missed-call entry.
     * Next, an engine at 3 or more with call 104 ends with event 78. Last, a call at 102 gets
     * event 76.
     */
    public final void onVoiceCallEnd(byte[] sessionId) {
        if (this.currentCall != null && Arrays.equals(sessionId, this.currentCall.getCallId())) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                if (!(this.voiceSession == null || this.currentCall == null || (this.voiceSession.getFlags() & 1) == 0)) {
                    CallHistory.notifyCallEnded(this, this.currentCall);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (this.currentCall != null && this.voiceSession != null && this.voiceSession.getState() >= 2 && this.currentCall.getState() >= 1) {
                if (Arrays.equals(sessionId, this.currentCall.getCallId())) {
                    this.currentCall.setState(0);
                    endVoiceSession();
                    notifyEvent(78, -1, -1, null);
                    cancelCallNotification();
                }
            } else if (this.currentCall != null && this.currentCall.getState() == 1) {
                if (Arrays.equals(sessionId, this.currentCall.getCallId())) {
                    this.currentCall.setState(0);
                    notifyEvent(76, -1, -1, null);
                    cancelCallNotification();
                    recordMissedCall(this.currentCall);
                }
            } else if (this.currentCall != null && this.voiceSession != null && this.voiceSession.getState() >= 3 && this.currentCall.getState() == 104) {
                if (Arrays.equals(sessionId, this.currentCall.getCallId())) {
                    this.currentCall.setState(0);
                    endVoiceSession();
                    notifyEvent(78, -1, -1, null);
                }
            } else if (this.currentCall != null && this.currentCall.getState() == 102 && Arrays.equals(sessionId, this.currentCall.getCallId())) {
                this.currentCall.setState(0);
                notifyEvent(76, -1, -1, null);
            }
            stopCallTone();
        }
    }

    /**
     * Returns the current call, or null when none exists or after endVoiceSession.
     */
    @Override
    public final CallInfo getVoiceCallManager() {
        return this.currentCall;
    }

    /**
     * Hangs up. It acts only for a call at state 3 or more with an engine at state 2 or more. For
     * example, a ringing call at 1 only stops the tone, while 101 or 104 proceed. History records
     * an ended call when engine flag bit 1 is set. Otherwise, for an engine above 2, it records
     * state 2 while the hold timer is pending, and 1 if not. The call then goes to 0, the engine
     * stops and the account is told.
     */
    @Override
    public final void setVoiceCallManager(CallInfo callManager) {
        if (!(callManager == null || this.voiceSession == null || this.voiceSession.getState() < 2 || (callManager.getState() < 3 && callManager.getState() < 102))) {
            MrimAccount mrimAccount = (MrimAccount) findContact(1, callManager.getLogin());
            if (mrimAccount != null) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    if ((this.voiceSession.getFlags() & 1) != 0) {
                        CallHistory.notifyCallEnded(this, callManager);
                    } else if (this.voiceSession.getState() > 2) {
                        if (this.holdPending) {
                            CallHistory.notifyCallState(this, 2, callManager);
                        } else {
                            CallHistory.notifyCallState(this, 1, callManager);
                        }
                    }
                    callManager.setState(0);
                    endVoiceSession();
                    mrimAccount.endCall(callManager);
                    cancelCallNotification();
                } catch (IOException e) {
                }
            }
        }
        stopCallTone();
        cancelCallNotification();
    }

    @Override
    public final boolean isVoiceCallActive() {
        return this.audioEnabled;
    }

    @Override
    public final boolean isMuted() {
        return this.speakerEnabled;
    }

    /**
     * Stores the value and passes it to the engine's setMicMuted.
     */
    @Override
    public final void setBackgroundMode(boolean enabled) {
        this.audioEnabled = enabled;
        if (this.voiceSession != null) {
            this.voiceSession.setMicMuted(enabled);
        }
    }

    /**
     * Also restarts a playing call tone, because playCallTone picks the audio stream from
     * speakerEnabled only when playback starts.
     */
    @Override
    public final void setSoundEnabled(boolean enabled) {
        this.speakerEnabled = enabled;
        if (this.voiceSession != null) {
            this.voiceSession.setSpeakerOn(enabled);
        }
        if (this.voiceRingtonePlayer != null && this.ringtoneResId != 0) {
            this.voiceRingtonePlayer.stop();
            playCallTone(this.ringtoneResId);
        }
    }

    /**
     * Posts notification 5 with ongoing and no-clear flags. It opens the in-call screen when the
     * argument is true, and the incoming-call screen otherwise. The login and name in the action
     * make the intent distinct per call, since PendingIntent matching compares actions but not
     * extras.
     */
    public final void showCallNotification(boolean illustrationQua) {
        this.notificationManager.cancel(5);
        if (this.currentCall != null) {
            long when = System.currentTimeMillis();
            Notification countNotification = new Notification(R.drawable.notification_bar_call, this.currentCall.getServerHost(), when);
            Notification notification = countNotification;
            notification.flags |= 34;
            Intent intent = new Intent(this, illustrationQua ? InCallActivity.class : IncomingCallActivity.class);
            intent.setAction("agent.mail.instantmessanger.updateNotificationBarInCall" + this.currentCall.getLogin() + this.currentCall.getName());
            notification.setLatestEventInfo(this, getText(R.string.voip_voice_in_call), this.currentCall.getServerHost(), PendingIntent.getActivity(this, 0, intent, 0));
            this.notificationManager.notify(5, notification);
        }
    }

    public final void cancelCallNotification() {
        this.notificationManager.cancel(5);
    }

    /**
     * For an outgoing call at 101 with engine state 2: configures the engine, tells the account to
     * start the call, and stores sessionId as the call id for matching in onVoiceCallEnd. The call
     * then moves to 102.
     */
    public final void onCallKeys(byte[] sessionId, byte[] portNumber, String host, String key, String ahint) {
        if (this.currentCall != null && this.currentCall.getState() == 101 && this.voiceSession != null && this.voiceSession.getState() == 2) {
            this.voiceSession.configureServers(sessionId, portNumber, host, key, ahint);
            MrimAccount mrimAccount = (MrimAccount) findContact(1, this.currentCall.getLogin());
            if (mrimAccount != null) {
                mrimAccount.startCall(this.currentCall, sessionId, portNumber, host, key, ahint);
            }
            this.currentCall.setCallId(sessionId);
            this.currentCall.setState(102);
        }
    }

    /**
     * Starts the engine for a call at 102 and moves it to 103; onVolumeChanged(4) later sets 104.
     */
    public final void sendCallMediaReady() {
        if (this.currentCall != null && this.currentCall.getState() == 102 && this.voiceSession != null && this.voiceSession.getState() == 2) {
            CallHistory.markCallCreated(this, this.currentCall);
            this.voiceSession.startEngine();
            this.currentCall.setState(103);
        }
    }

    /**
     * Clearing both references lets onIncomingVoiceCall accept a new call and makes
     * loginWithServer build a new engine.
     */
    private void endVoiceSession() {
        if (this.voiceSession != null) {
            this.voiceSession.stopEngine();
            this.voiceSession = null;
            this.currentCall = null;
            stopCallTone();
        }
    }

    /**
     * Returns 0 when there is no engine past state 1, otherwise the engine's flags.
     */
    @Override
    public final int getStatusCode() {
        if (this.voiceSession == null || this.voiceSession.getState() <= 1) {
            return 0;
        }
        return this.voiceSession.getFlags();
    }

    /**
     * Sends event 79 with the status. With an engine in state 4, a status with bit 1 clear arms a
     * 30000 ms hold timer and sets holdPending. A status with bit 1 set cancels the timer and
     * stops any playing tone.
     */
    @Override
    public final void onQualityChanged(int status) {
        notifyEvent(79, status, -1, null);
        if (this.voiceSession != null && this.voiceSession.getState() == 4) {
            if ((status & 1) == 0) {
                this.holdHandler.removeCallbacks(this.holdTask);
                this.holdHandler.postDelayed(this.holdTask, 30000);
                this.holdPending = true;
                return;
            }
            cancelHoldTimer();
            if (this.ringtoneResId != 0) {
                stopCallTone();
            }
        }
    }

    private void cancelHoldTimer() {
        this.holdHandler.removeCallbacks(this.holdTask);
        this.holdPending = false;
    }

    /**
     * Loops the resource on a single AsyncPlayer. Stream 2 (STREAM_RING) is used when the speaker
     * is on or for the incoming tone, and 0 (STREAM_VOICE_CALL) otherwise; on the LG-P500 model
     * the two are swapped. Example: with the speaker off, the waiting tone plays on stream 0, or
     * on 2 on that model.
     */
    private void playCallTone(int resId) {
        int stream = 0;
        if (this.voiceRingtonePlayer == null) {
            this.voiceRingtonePlayer = new AsyncPlayer("agent.mail.AudioPlayer.VoiceCallNotification");
        }
        Uri URI = Uri.parse("android.resource://agent.mail/" + resId);
        if (this.speakerEnabled) {
            stream = 2;
        } else if (resId == R.raw.call_in) {
            stream = 2;
        }
        if ("LG-P500".equalsIgnoreCase(Build.MODEL)) {
            stream = stream == 2 ? 0 : 2;
        }
        this.voiceRingtonePlayer.play(this, URI, true, stream);
    }

    /**
     * Always cancels vibration; the tone id is reset only when a player exists.
     */
    private void stopCallTone() {
        this.vibrator.cancel();
        if (this.voiceRingtonePlayer != null) {
            this.voiceRingtonePlayer.stop();
            this.ringtoneResId = 0;
        }
    }

    /**
     * Plays the message sound and vibration, then posts notification 5 with auto-cancel and lights
     * (17). Tapping it opens the contact list with the account and sender as extras.
     */
    public final void showMissedCallNotification(PushMessage message) {
        playIncomingSound(false);
        vibrateOnMessage();
        this.notificationManager.cancel(5);
        StringBuffer info = new StringBuffer(message.sender);
        long when = System.currentTimeMillis();
        Notification countNotification = new Notification(R.drawable.notification_bar_call, info, when);
        Notification notification = countNotification;
        notification.flags |= 17;
        Intent intent = new Intent(this, ContactsListFragmentActivity.class);
        intent.setAction("agent.mail.instantmessanger.updateNotificationBarInCall");
        intent.putExtra("notification", 5);
        intent.putExtra("profileid", message.account);
        intent.putExtra("contactid", message.sender);
        notification.setLatestEventInfo(this, getText(R.string.voip_voice_missed_call), info, PendingIntent.getActivity(this, 0, intent, 0));
        this.notificationManager.notify(5, notification);
    }

    /**
     * Silences the sound player when one exists.
     */
    @Override
    public final void onCallEnded() {
        if (this.soundPlayer != null) {
            this.soundPlayer.setSilenced(true);
        }
    }

    /**
     * Unsilences the sound player when one exists, and clears the stored call state in
     * CallHistory.
     */
    @Override
    public final void onCallMuted() {
        if (this.soundPlayer != null) {
            this.soundPlayer.setSilenced(false);
        }
        CallHistory.clearCallState(this);
    }

    public final void playSoundRes(int resId) {
        if (this.soundPlayer != null) {
            this.soundPlayer.playSound(resId);
        }
    }

    private void resetCallState() {
        this.audioEnabled = true;
        this.speakerEnabled = false;
    }

    @Override
    public final boolean isCallActive() {
        return this.audioEnabled;
    }

    @Override
    public final boolean isCallConnected() {
        return this.speakerEnabled;
    }

    public static void prepareVoiceMode() {
    }

    /**
     * Reacts to GSM call states only while a VoIP call's engine is in state 4. State 1 shows a
     * toast; state 2 hangs up the VoIP call and sends event 78.
     */
    public final void onGsmStateChanged(int state) {
        if (state >= 0) {
            if (state == 1) {
                if (this.currentCall != null && this.voiceSession != null && this.voiceSession.getState() == 4) {
                    Toast.makeText(this, (int) R.string.voip_gsm_call_ringing_notification, 1).show();
                }
            } else if (state == 2) {
                if (this.currentCall != null && this.voiceSession != null && this.voiceSession.getState() == 4) {
                    setVoiceCallManager(this.currentCall);
                    notifyEvent(78, -1, -1, null);
                }
            } else if (state == 0 && this.currentCall != null && this.voiceSession != null) {
                this.voiceSession.getState();
            }
        }
    }

    /**
     * Makes sure a locked type-1 chat exists for the given login and remote id. An existing chat
     * is left as it is.
     */
    @Override
    public final void setServerCredentials(String username, String password) {
        if (createMessage(1, username, password) == null) {
            createChatMessage(1, username, password).lock();
        }
    }

    /**
     * Adds a missed-call event with the caller's name to the account found from the current call's
     * login, then queues the event to history.
     */
    public final void recordMissedCall(CallInfo callManager) {
        if (callManager != null) {
            MrimAccount mrimAccount = (MrimAccount) findContact(1, this.currentCall.getLogin());
            if (mrimAccount != null) {
                MrimTimedEvent event = new MrimTimedEvent(4, 1, getString(R.string.voip_chat_history_missed_call), System.currentTimeMillis(), 3);
                mrimAccount.addEvent(event, callManager.getName(), true);
                this.historyStore.enqueueRecord(event);
            }
        }
    }

    @Override
    public final void refreshAvatars() {
        stopCallTone();
    }

    /**
     * Hangs up the current call through setVoiceCallManager and tells listeners with event 78.
     */
    public final void hangUpCall() {
        setVoiceCallManager(this.currentCall);
        notifyEvent(78, -1, -1, null);
    }

    /**
     * Stores the call mode and records the call again in CallHistory.
     */
    public final void setCallParam(int kind) {
        if (this.currentCall != null) {
            this.currentCall.setMode(kind);
            CallHistory.markCallCreated(this, this.currentCall);
        }
    }

    /**
     * Broadcasts the INCREMENT action with the value as its extra. This class uses it with 1, 42
     * and 43.
     */
    final void sendIncrementBroadcast(int increment) {
        Intent broadcast = new Intent("agent.mail.action.INCREMENT");
        broadcast.putExtra("increment", increment);
        sendBroadcast(broadcast);
    }
}
