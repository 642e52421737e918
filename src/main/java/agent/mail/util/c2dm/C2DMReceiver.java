package agent.mail.util.c2dm;

import agent.mail.AgentRuntime;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Worker service for C2DMBroadcastReceiver. Used to process push-notifications
 * from C2DM server and to handle registration responses.
 */

public class C2DMReceiver extends IntentService {

	public C2DMReceiver() {
		// Sender id is used as the worker thread name
		super("c2dm-sender@sender.example");
	}

	/**
	 * Shared by all intents. Every acquire in enqueue is matched by exactly one release after
	 * onHandleIntent, so locks never pile up.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Handles messages sent by C2DM system service.
	 */

	@Override
	public final void onHandleIntent(Intent intent) {
		// The finally block also runs on the early return below, so the lock taken in enqueue is
		// released even when the registrar is missing.
		try
		{
			// Should be initialized before working
			if (AgentRuntime.c2dmRegistrar == null)
				return;
			// Handle registration ID responses from C2DM server
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
			{
				String regId = intent.getStringExtra("registration_id");
				String error = intent.getStringExtra("error");
				// Unregistration
				if (intent.getStringExtra("unregistered") != null)
				{
					AgentRuntime.c2dmRegistrar.disablePush();
				}
				// Registration error
				else if (error != null)
				{
					AgentRuntime.c2dmRegistrar.resetState();
				}
				// Registration OK
				else
				{
					// Store the registration id and switch to push mode
					AgentRuntime.prefs.edit().putString("c2dm_regid", regId).commit();
					AgentRuntime.c2dmRegistrar.enablePush();
				}
			}
			// Push message received: pass it to the listeners
			else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
			{
				AgentRuntime.c2dmRegistrar.dispatchIntent(intent);
			}
			// Retry requested by the system
			else if (intent.getAction().equals("com.google.android.c2dm.intent.RETRY"))
			{
				PushNotifier.start();
			}
		}
		finally
		{
			// Matches the acquire in enqueue. This holds whether the intent was handled, ignored
			// or threw.
			wakeLock.release();
		}
	}
	
	/**
	 * Another interface for C2DMBroadcastReceiver - taking intent and
	 * triggering service worker thread with it.
	 * @param intent Intent received from system.
	 */
	
	public static void enqueue(Intent intent) {
		// Intents that arrive before the runtime is ready are dropped without taking the wake
		// lock.
		if (!AgentRuntime.isInitialized() || AgentRuntime.appContext == null)
			return;
		// Create the wake lock on first use
		if (wakeLock == null)
		{
			PowerManager pm = (PowerManager)AgentRuntime.appContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileAgent_C2DM");
		}
		// Held until onHandleIntent finishes so the device cannot sleep between the broadcast and
		// the service start.
		wakeLock.acquire();
		// Redirect the intent to this service
		intent.setClassName(AgentRuntime.appContext, C2DMReceiver.class.getName());
		AgentRuntime.appContext.startService(intent);
	}
}
