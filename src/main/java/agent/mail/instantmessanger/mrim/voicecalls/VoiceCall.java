/*
 * Drives one voice call through the VoIP engine and relays its signalling JSON. State starts at 1,
 * becomes 2 after CreateEngineTask and 3 after StartEngineTask succeeds. It becomes 4 once the
 * engine reports flags with bits 1 and 2 both set, and returns to 1 after StopEngineTask. Engine
 * callbacks post Runnables to a Handler made on the constructing thread, so updateFlags,
 * forwardData and the listener calls they make run there. configureServers needs setCallInfo first
 * whenever an engine exists.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.voip.VoIP;
import agent.mail.voip.VoIPListener;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

public class VoiceCall implements VoIPListener {
    static final String TAG = VoiceCall.class.getSimpleName();
    /**
     * Set and cleared by the create and stop tasks; null before creation, after a failed create
     * and after stop.
     */
    VoIP engine;
    CallInfo callInfo;
    byte[] sessionKey;
    private String stunServer;
    private String udpServers;
    private String tcpServers;
    private byte[] secretKey;
    /**
     * Last quality flags from the engine; StopEngineTask calls Stop only when they are above 2.
     */
    private int flags;
    private int state = 1;
    Context context;
    VoiceCallListener listener;
    private Handler handler;
    /**
     * Incoming JSON received while the state is 2, replayed by StartEngineTask; guarded by its own
     * monitor.
     */
    ArrayList pendingJson;

    public VoiceCall(Context ctx, VoiceCallListener callback) {
        context = ctx;
        listener = callback;
        handler = new Handler();
        pendingJson = new ArrayList();
    }

    /**
     * Creates the VoIP engine in the background if it does not exist yet.
     */
    public final void createEngine() {
        if (engine == null)
            new CreateEngineTask(this).execute(new Void[0]);
    }

    /**
     * Sets the remote peer information and the call direction.
     */
    public final void setCallInfo(CallInfo ci) {
        callInfo = ci;
    }

    @Override
    public void HandleError(int errorCode, boolean fatalError, String description) {
        handler.post(new ErrorNotifier(this, errorCode, fatalError, description));
    }

    public static void doNothing() {
    }

    @Override
    public void HandleState(int flags) {
        handler.post(new StateNotifier(this, flags));
        String log = new StringBuffer(TAG).append(" new state: ").append(flags).toString();
    }

    public final void updateFlags(int flags) {
        // Bits 1 and 2 both set while in state 3 move the call to state 4: flags 3 gives state 4,
        // while flags 1 leaves it at 3.
        if ((flags & 1) != 0 && (flags & 2) != 0 && state == 3)
            setState(4);
        this.flags = flags;
        listener.onQualityChanged(flags);
    }

    @Override
    public boolean SendJSON(byte[] data) {
        // Outgoing JSON is posted only if the listener accepts the call; otherwise the engine gets
        // false.
        if (listener.onCallRequested(callInfo)) {
            handler.post(new DataSender(this, data));
            return true;
        }
        return false;
    }

    /**
     * Passes engine output to the listener, silently dropping it while the listener, the call info
     * or the session key is missing.
     */
    public final void forwardData(byte[] data) {
        if (listener == null)
            return;
        if (callInfo == null)
            return;
        if (sessionKey == null)
            return;
        listener.onDataReceived(data, callInfo);
    }

    /**
     * Joins the ';'-separated UDP and TCP lists into one relay string with a prefix on each entry:
     * UDP "a;b" and TCP "c" give "UDP:a;UDP:b;TCP:c". A separator follows the last UDP entry only
     * when TCP entries follow. Stun and relay settings reach the engine only if it exists;
     * otherwise they are just stored.
     */
    public final void configureServers(byte[] sessionKey, byte[] secretKey, String stunServer, String udpServers, String tcpServers) {
        this.sessionKey = sessionKey;
        this.secretKey = secretKey;
        this.stunServer = stunServer;
        this.udpServers = udpServers;
        this.tcpServers = tcpServers;
        // relay list is built as "UDP:host;...;TCP:host;..."
        String aUdpServerList[] = null;
        if (udpServers != null && udpServers.length() > 0) {
            aUdpServerList = TextUtils.split(udpServers, ";");
            for (int i = 0; i < aUdpServerList.length; i++) {
                StringBuffer buffer = new StringBuffer("UDP:").append(aUdpServerList[i]);
                if (i < aUdpServerList.length - 1)
                    buffer.append(";");
                else if (tcpServers != null && tcpServers.length() > 0)
                    buffer.append(";");

                aUdpServerList[i] = buffer.toString();
            }
        }
        String aTcpServersList[] = null;
        if (tcpServers != null && tcpServers.length() > 0) {
            aTcpServersList = TextUtils.split(tcpServers, ";");
            for (int i = 0; i < aTcpServersList.length; i++) {
                StringBuffer buffer = new StringBuffer("TCP:").append(aTcpServersList[i]);
                if (i < aTcpServersList.length - 1)
                    buffer.append(";");
                aTcpServersList[i] = buffer.toString();
            }
        }
        StringBuffer sb = new StringBuffer();
        if (aUdpServerList != null) {
            for (int i = 0, mi = aUdpServerList.length; i < mi; i++)
                sb.append(aUdpServerList[i]);
        }
        if (aTcpServersList != null) {
            for (int i = 0, mi = aTcpServersList.length; i < mi; i++)
                sb.append(aTcpServersList[i]);
        }
        if (engine != null) {
            engine.SetConfigStun(stunServer);
            if (callInfo == null)
                throw new IllegalStateException(new StringBuffer(TAG).append(": voice call session is not initialized").toString());
            engine.SetConfigRelay(sb.toString(), callInfo.isOutgoing(), sessionKey);
        }
    }

    public final void startEngine() {
        // The task runs asynchronously, so the listener's onCallEnded fires before the engine has
        // started.
        new StartEngineTask(this).execute(new Void[0]);
        listener.onCallEnded();
    }

    public final int getState() {
    	return state;
    }

    public final void setState(int flags) {
        state = flags;
        // Every state change is reported through the listener's onVolumeChanged with the new
        // state.
        listener.onVolumeChanged(flags);
    }

    public final void onReceive(byte[] data) {
        // Data arriving in state 1, or in state 3 or 4 without an engine, is dropped.
        if (state == 2) {
            // queued until the engine has started
            synchronized (pendingJson) {
                pendingJson.add(data);
            }
        } else if (engine != null && (state == 3 || state == 4)) {
            if (engine != null) {
                engine.JSonReceived(data);
            }
        }
    }

    public final void clearPending() {
        pendingJson.clear();
    }

    public final void stopEngine() {
        if (engine != null) {
            new StopEngineTask(this).execute(new Void[0]);
        }
    }

    public final void setMicMuted(boolean flags) {
        // The engine receives the inverse of the argument: true passes false to SetMicMuteState.
        if (engine != null)
            engine.SetMicMuteState(!flags);
    }

    public final void setSpeakerOn(boolean flags) {
        if (engine != null) {
            engine.SetSpeakerState(flags);
        }
    }

    public final int getFlags() {
        return flags;
    }
}
