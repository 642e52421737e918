/*
 * Describes one voice call: the peer's login and display name, the server host, direction, mode,
 * current state and the keys set for the session. An outgoing call gets a fresh call id built by
 * AppStats.generateGuid from a random integer string. An incoming call takes the id it was given.
 * setState also records the start time and manages a wake lock.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import agent.mail.AgentRuntime;
import agent.mail.AppStats;
import agent.mail.util.MiscUtils;

import android.content.Context;
import android.os.PowerManager;

public class CallInfo {
	public static final String TAG = CallInfo.class.getSimpleName();   
   
	private String login;
	private String name;
	private String serverHost;
	private CallKeys keys;
	private boolean outgoing;
	private int mode;
	private int state;
	private long startTime;
	private PowerManager.WakeLock wakeLock;
	private byte[] callId;
	
	public CallInfo(String login, String displayName, String serverHost) {
		this.login = login;
		this.name = displayName;
		this.serverHost = serverHost;
		this.outgoing = true;
		this.callId = AppStats.generateGuid(Integer.toString(MiscUtils.nextRandomInt())).getBytes();
	}
	
	public CallInfo(byte[] callId, String login, String displayName, String targetServer) {
		this.login = login;
		this.name = displayName;
		this.serverHost = targetServer;
		this.outgoing = false;
		this.callId = callId;
	}
	
	public final int getState() {
		return this.state;
	}
	
	public final void setCallId(byte[] callId) {
		this.callId = callId;
	}
	
	/**
	 * State 4 or 104 records the start time that CallHistory uses for durations. States 0, 4 and
	 * 104 release the wake lock. State 1 creates the lock on first use and acquires it if it is
	 * not held, so a lock taken at state 1 is released when the call reaches one of those states.
	 */
	public final void setState(int flags) {
		state = flags;
		if (flags == 104 || flags == 4)
			startTime = System.currentTimeMillis();
		switch (flags) {
		case 0: 
		case 4:
		case 104:
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
			break;
		case 1:
			if (wakeLock == null)
				wakeLock = ((PowerManager) AgentRuntime.appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
						268435482, "incall");
			if (!wakeLock.isHeld())
				wakeLock.acquire();
			break;
		default:
			break;
		}
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final boolean isOutgoing() {
		return this.outgoing;
	}

	public final String getName() {
		return this.name;
	}

	public final String getLogin() {
		return this.login;
	}

	public final void setKeys(String sessionId, byte[] keyA, byte[] keyB, byte[] keyC, String token, String peerLogin, String ticket) {
		keys = new CallKeys();
		keys.sessionId = sessionId;
		keys.keyA = keyA;
		keys.keyB = keyB;
		keys.keyC = keyC;
		keys.token = token;
		keys.peerLogin = peerLogin;
		keys.ticket = ticket;
	}

	public final CallKeys getKeys() {
		return this.keys;
	}

	public final byte[] getCallId() {
		return this.callId;
	}

	public final String getServerHost() {
		return this.serverHost;
	}

	public final int getMode() {
		return this.mode;
	}
}
