/*
 * Stand-in for the app's native voice engine (libVoIP_CPU and libVoIP_JNI, which agent.mail.voip.VoIP
 * loads), a device-level engine that is not in the tree and is not rebuilt here. It is a Robolectric
 * shadow of VoIP (src/test/resources/robolectric.properties instruments agent.mail.voip and names it):
 * it loads no library and carries no audio. Written from the app's callers (CreateEngineTask,
 * StartEngineTask, StopEngineTask, VoiceCall): it keeps the listener it is created with; started, it
 * greets the engine at the other end through the listener (the app carries that over MRIM); when the
 * other engine's message comes, it reports the media up both ways (state flags 1 and 2); stopped, it
 * reports them down.
 */
package voip;

import agent.mail.voip.VersionInfo;
import agent.mail.voip.VoIP;
import agent.mail.voip.VoIPListener;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VoIP.class)
public class ShadowVoIP {

    /** What an engine says to the other end once it has started. */
    public static final byte[] GREETING = "{\"media\":\"ready\"}".getBytes(StandardCharsets.UTF_8);

    private VoIPListener listener;

    /** The native libraries are not loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void Version(VersionInfo info) {
    }

    @Implementation
    protected boolean NativeCreate(Context context, VoIPListener listener, boolean compatible) {
        this.listener = listener;
        return true;
    }

    @Implementation
    protected boolean NativeStart() {
        listener.SendJSON(GREETING);
        return true;
    }

    @Implementation
    public void JSonReceived(byte[] message) {
        listener.HandleState(1 | 2);
    }

    @Implementation
    protected void NativeStop() {
        listener.HandleState(0);
    }

    @Implementation
    protected void NativeDelete() {
        listener = null;
    }

    @Implementation
    public void SetConfigStun(String server) {
    }

    @Implementation
    public void SetConfigRelay(String relays, boolean outgoing, byte[] sessionKey) {
    }

    @Implementation
    public void SetMicMuteState(boolean muted) {
    }

    @Implementation
    public void SetSpeakerState(boolean on) {
    }
}
