package agent.mail.util.c2dm;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.IMNetworkStateReceiver;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.mailbox.request.AuthSession;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Class manages push states and sends different push-events to listeners.
 */

public class PushManager {

	/**
	 * Always one of the STATE_ constants below. It is read and changed only under this object's
	 * lock.
	 */
	private int state = 0;
	private ArrayList listeners = new ArrayList();
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so TimeoutTask runs
	 * on that thread.
	 */
	private Handler handler = new Handler();
	private TimeoutTask timeoutTask = null;

	/**
	 * Each request state is named after the mode it falls back to on timeout. startPush enters
	 * STATE_POLL_REQUEST, which stop turns into STATE_POLL. startPoll enters STATE_PUSH_REQUEST,
	 * which stop turns into STATE_PUSH.
	 */
	public static final int STATE_POLL = 1;
	public static final int STATE_POLL_REQUEST = 2;
	public static final int STATE_PUSH_REQUEST = 3;
	public static final int STATE_PUSH = 4;

	/**
	 * The starting state comes only from the saved preference. No registration call is made here.
	 */
	public PushManager() {
		state = (AgentRuntime.prefs.getBoolean("preference_push", false)
				? STATE_PUSH
				: STATE_POLL);
	}

	public final synchronized int getState() {
		return state;
	}

	/**
	 * Iterates from the end so a listener that removes itself during the callback does not shift
	 * the ones still to be visited.
	 */
	private void notifyStateChanged(int oldState, int newState) {
		int i = listeners.size() - 1;
		for(i = listeners.size() - 1; i >= 0; i--) {
			PushStateListener listener = (PushStateListener)listeners.get(i);
			listener.onStateChanged(oldState, newState);
		}
	}
	
	private void notifyListenersReset() {
		int i = listeners.size() - 1;
		for(i = listeners.size() - 1; i >= 0; i--) {
			PushStateListener listener = (PushStateListener)listeners.get(i);
			listener.onReset();
		}
	}

	/**
	 * Starts switching to push mode. Returns false if there is no network or
	 * push is already on or being requested. Opens timeout task for resetting
	 * state after timeout occurs.
	 */

	public final synchronized boolean startPush(PushStateListener listener) {
		
		// The listener is added even when the request is refused. startPoll adds it only on
		// success.
		addListener(listener);
		// STATE_PUSH_REQUEST is not refused here, so a pending switch to poll can be replaced by a
		// switch to push.
		boolean result;
		// Check network state - it should be connected
		if (!IMNetworkStateReceiver.isNetworkConnected()
				|| state == STATE_PUSH || state == STATE_POLL_REQUEST) {
			result = false;
		} else {
			// Turn state to "Push Request"
			int oldState = state;
			state = STATE_POLL_REQUEST;
			notifyStateChanged(oldState, state);
			PushNotifier.start();
			// Reset the request state if no response comes in time
			timeoutTask = new TimeoutTask(this);
			// 10000 ms. If neither enablePush nor disablePush arrives within 10 seconds,
			// TimeoutTask calls stop with an error. The state then returns to STATE_POLL and
			// listeners get onReset.
			handler.postDelayed(timeoutTask, 10000);
			result = true;
		}
		return result;
	}

	/**
	 * Starts switching to poll mode. Returns false if there is no network or
	 * polling is already on or being requested.
	 */

	public final synchronized boolean startPoll(PushStateListener listener) {

		boolean result;
		// Check network state and current mode
		if (!IMNetworkStateReceiver.isNetworkConnected() || state == STATE_POLL
				|| state == STATE_PUSH_REQUEST) {
			result = false;
		} else {
			// Add service state listener and notify it about state change
			addListener(listener);
			int oldState = state;
			// Enter poll request state
			state = STATE_PUSH_REQUEST;
			notifyStateChanged(oldState, state);
			PushNotifier.stop();
			// Reset the request state if no response comes in time
			timeoutTask = new TimeoutTask(this);
			// Same 10 second limit. On timeout the state goes back to STATE_PUSH and
			// PushNotifier.start runs again.
			handler.postDelayed(timeoutTask, 10000);
			result = true;
		}
		return result;
	}

	/**
	 * Finishes a pending request; a non-null error also notifies the
	 * listeners about the reset.
	 */

	public synchronized final void stop(String error) {
		// Acts only on a pending request while online. A timeout that fires after enablePush or
		// disablePush therefore changes nothing.
		if (!IMNetworkStateReceiver.isNetworkConnected()
				|| state != STATE_POLL_REQUEST && state != STATE_PUSH_REQUEST) {
		} else {
			handler.removeCallbacks(timeoutTask);
			int oldState = state;
			String errorMsg = error;
			if (state == STATE_POLL_REQUEST) {
				state = STATE_POLL;
				notifyStateChanged(oldState, state);
				PushNotifier.stop();
			} else {
				state = STATE_PUSH;
				notifyStateChanged(oldState, state);
				PushNotifier.start();
			}
			// Notify error to state listeners
			if (errorMsg != null) {
				// onReset is sent only for a non-null error. TimeoutTask always passes one.
				notifyListenersReset();
			}
		}
	}

	public final synchronized void addListener(PushStateListener listener) {
		// Duplicates are ignored so each listener is told once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			
		}
	}

	public final synchronized void removeListener(PushStateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Passes a received push message to the listeners while in push mode.
	 * 
	 * @param msg
	 */

	public final synchronized void dispatchIntent(Intent msg) {
	    // Ignore all messages if not in push mode
		if (state != STATE_PUSH) {
			// Messages that arrive while polling or while a request is pending are dropped.
			return;
		} else {
			// Forward the message to listeners
			for (int i = listeners.size() - 1; i >= 0; i--) {
				PushStateListener listener = (PushStateListener)listeners.get(i);
				listener.onIntent(msg);
			}
			return;
		}
	}

	/**
	 * Resets state manager if it is in some request state and notifies
	 * listeners.
	 */

	public final synchronized void resetState() {
		// Only request states change here. Listeners always get onReset, but no onStateChanged is
		// sent.
		switch (state) {
		default:
			break;
		case STATE_POLL_REQUEST:
			state = STATE_POLL;
			break;
		case STATE_PUSH_REQUEST:
			state = STATE_PUSH;
			break;
		}
		handler.removeCallbacks(timeoutTask);
		notifyListenersReset();
	}

	/**
	 * Switches state to Push mode.
	 */

	public final synchronized void enablePush() {
		// Called on registration success. It removes the pending timeout so that timeout cannot
		// later revert the state.
		if (state != STATE_PUSH) {
			handler.removeCallbacks(timeoutTask);
			int oldState = state;
			state = STATE_PUSH;
			notifyStateChanged(oldState, state);
		}
	}

	/**
	 * Stops push mode (or its registration process) and sets state as polling
	 * one.
	 */

	public final synchronized void disablePush() {
		// Called on unregistration. It also ends a pending request and removes its timeout.
		if (state != STATE_POLL) {
			handler.removeCallbacks(timeoutTask);
			int oldState = state;
			state = STATE_POLL;
			notifyStateChanged(oldState, state);
		}
	}

	/**
	 * Returns "" until a registration id has been stored.
	 */
	public static String getRegistrationId() {
		return AgentRuntime.prefs.getString("c2dm_regid", "");
	}

	/**
	 * Builds the settings JSON for the given account.
	 */

	public static String buildSettingsJson(MrimAccount account) {
		// All three capabilities follow the single push preference as "1" or "0". With push on,
		// for example, the output is {
		// "account":"login","capabilities":{"can_im_agent":"1","can_mail":"1","can_voice_call":"1"},"client":{...}}.
		boolean pushEnabled = AgentRuntime.prefs.getBoolean("preference_push", false);
		boolean private_text = AgentRuntime.prefs.getBoolean("preference_push_private", false);
		StringBuilder builder = new StringBuilder();
		builder.append("{ ");
		builder.append("\"account\":\"").append(account.getLogin()).append("\",");
		builder.append("\"capabilities\":{");
		builder.append("\"can_im_agent\":\"").append(pushEnabled ? "1" : "0").append("\",");
		builder.append("\"can_mail\":\"").append(pushEnabled ? "1" : "0").append("\",");
		builder.append("\"can_voice_call\":\"").append(pushEnabled ? "1" : "0").append("\"");
		builder.append("},");
		builder.append("\"client\":{");
		builder.append("\"name\":\"agent.mail\",").append("\"platform\":\"android\",").append("\"version\":\"").append(AgentRuntime.appContext.getString(R.string.app_version)).append("\"");
		builder.append("}");
		// Optional replacement text for message notifications
		if (private_text) {
			// NewMessageText becomes a fourth top-level field only when the private-text
			// preference is on.
			builder.append(",");
			builder.append("\"NewMessageText\":").append("\"").append(AgentRuntime.appContext.getText(R.string.push_private_text)).append('"');
		}
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Re-authorizes the request's account and runs the request again
	 * from the authorization callback.
	 */

	static void syncSettings(PushRequest request) {
		// Push service can not set settings when it is not registered on server
		PushManager manager = AgentRuntime.c2dmRegistrar;
		// Called through the class, since getRegistrationId is static.
		if (TextUtils.isEmpty(manager.getRegistrationId()))
			return;
		HttpSession session = new HttpSession(request.account);
		// HttpSession supplies the HTTP client. After a successful login, SettingsCallback.restart
		// resends the request with needAuth false.
		new AuthSession(request.account, request.email, new SettingsCallback(request), session).startAuth();
	}

	public static void pushSettings(PushRequest request) {
		// Sets the action and allows one re-authorization: with needAuth true, a 401 leads to a
		// single login and retry.
		request.action = "set_settings";
		SettingsCallback.runSync(request, true);
	}

	public static void pushStatus(PushRequest request) {
		// extra is spliced into the params object after a comma, so it must be a bare
		// "key":"value" pair with no braces.
		request.extra = "\"status\":\"-1\"";
		pushSettings(request);
	}

	public static void pushCount(PushRequest request) {
		// settings is inserted unquoted, so it must be a complete JSON object.
		request.settings = "{\"count\":\"0\"}";
		pushSettings(request);
	}
	
}
