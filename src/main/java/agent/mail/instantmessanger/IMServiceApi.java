/*
 * Declares the operations that activities and helpers call on the IM service: handler
 * registration, account and contact management, message creation and sending, status, sound, voice
 * call and history access. In the shown code an activity gets an implementation through the
 * service binder, registers its Handler with addHandler once bound and removes it with
 * removeHandler on destroy. isServiceRunning decides both when an activity is told the service is
 * ready and whether connectivity changes are forwarded.
 */
package agent.mail.instantmessanger;

import agent.mail.instantmessanger.icq.SnacUserInfo;
import agent.mail.instantmessanger.icq.filetransfer.FileTransfer;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.MrimStatusResources;
import agent.mail.instantmessanger.mrim.activities.MrimChatHistory;
import agent.mail.instantmessanger.mrim.voicecalls.CallInfo;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public interface IMServiceApi {

    ContactListNode createChatMessage(int v1, String s, String s2);
    
    /**
     * Declared to throw IOException, so callers must handle a history that cannot be read.
     */
    HistoryAdapter loadChatHistory(Contact v1, Context v2, MrimChatHistory v3) throws IOException;
    
    void notifyEvent(int id, int code, int extra, Object param);
    
    boolean isMuted();
    
    void removeHandler(Handler h);
    
    void updateState();
    
    CallInfo getVoiceCallManager();
    
    boolean isVoiceCallActive();
    
    Account findContact(int protocolType, String uin);
    
    void clearIcqRequest();
    
    void setServerCredentials(String login, String password);

    MrimStatusResources getMrimConnection();

    void clearNotifications();

    SnacUserInfo getIcqProtocol();

    void sendMessage(ContactListNode m);
    
    ContactListNode createMessage(int type, String login, String message);
    
    /**
     * Declared to throw IOException, so callers must handle send failures.
     */
    void sendCommand(int protocolType, String contactLogin, String message) throws IOException;
    
    void updateMessage(ContactListNode m );
    
    void setBackgroundMode(boolean background );
    
    void sendMrimRequest(MrimAccount acc, MrimContact2 dst, String text);
    
    void setSoundEnabled(boolean enable );
    
    void setStatus(Contact c, boolean unused, boolean added );
    
    Account createAccount(int protocolType, String login, String groupName, boolean invisible);
    
    void deleteMessage(ContactListNode m );
    
    void deleteContact(Contact contact);

        Vector getPendingAlerts();

    long getRefreshInterval();

    void setContactListTimestamp(long timestamp);
    
    void disconnect();
    
    void setVoiceCallManager(CallInfo callManager );
    
    void registerListener(FileTransfer transfer);
    
    void login(String user, String passwd);
    
    void loginWithServer(String login, String password, String server);
    
    /**
     * IMServiceConnectedActivity registers its handler here as soon as it is bound, before
     * checking isServiceRunning, and that handler forwards every message to onServiceMessage.
     */
    void addHandler(Handler h);
    
    void refreshAvatars();
    
    int getStatusCode();
    
    void removeAccount(Account contact);
    
    void updateAccount(Account contact);
    
    boolean isLoggedIn();
    
    /**
     * Checked by the activity connection before signaling readiness and by the network receiver
     * before forwarding connectivity changes.
     */
    boolean isServiceRunning();
    
    void sendMessageTo(ContactListNode m, String login);
    
    ArrayList getContacts();

}
