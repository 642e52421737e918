/*
 * Holds the app's process-wide state in static fields: context, IM service, preferences, theme
 * styles, push setup and a server time offset. init runs its body once until shutdown. It stores
 * the context and service, registers a PreferenceListener, builds the theme styles, decides
 * whether push can be used, creates the notification cache and may play a startup sound. shutdown
 * unregisters the listener, saves notifications and unregisters pushController, after which init
 * can run again.
 */
package agent.mail;

import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.activities.ChatStyles;
import agent.mail.instantmessanger.activities.contactlist.ContactListStyle;
import agent.mail.mailbox.MailBoxManager;
import agent.mail.util.MessageIdCache;
import agent.mail.util.ScreenIdleMonitor;
import agent.mail.util.c2dm.PushManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public final class AgentRuntime {

	public static int pushErrorRes;
	public static boolean pushEnabled;
	public static MessageIdCache notifications;
	private static volatile boolean initialized = false;
	static ScreenIdleMonitor pushController = new ScreenIdleMonitor();
	public static Context appContext = null;
	public static volatile IMService imService = null;
	public static volatile MailBoxManager mailBoxManager = null;
	public static SharedPreferences prefs = null;
	public static int themeMode = 0;
	public static ContactListStyle contactListAdapter = null;
	public static ChatStyles themedAdapter = null;
	public static PushManager c2dmRegistrar = null;
	public static boolean debugEnabled = false;
	private static long timeOffsetBase = 0;
	private static boolean timeOffsetSet = false;
	/**
	 * Kept in a static field because SharedPreferences holds registered listeners only weakly, so
	 * an otherwise unreferenced listener could be collected.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener prefListener = null;

	/**
	 * Any value other than "dark" gives mode 0. The method needs prefs and appContext already set,
	 * which init does before it calls here.
	 */
	static void applyTheme() {
		String themePref = prefs.getString("theme_preference", "light");
		if (themePref.equals("light")) {
			themeMode = 0;
		} else if (themePref.equals("dark")) {
			themeMode = 1;
		} else {
			themeMode = 0;
		}
		contactListAdapter = new ContactListStyle(appContext, themeMode);
		themedAdapter = new ChatStyles(appContext, themeMode);
	}

	public static void init(Context context, IMService service) {
		if (!initialized) {
			prefListener = new PreferenceListener();
			appContext = context;
			imService = service;
			// Debug logging is decided once per init, only by whether this marker file exists at
			// that moment.
			debugEnabled = new File("/sdcard/agent.mail.agent.debug.on").exists();
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.registerOnSharedPreferenceChangeListener(prefListener);
			applyTheme();
			pushEnabled = true;
			// Push starts enabled. It is switched off on API levels below 8, or when the package
			// lookup throws NameNotFoundException, and pushErrorRes then records which reason
			// applied.
			if (Build.VERSION.SDK_INT < 8) {
				pushEnabled = false;
				pushErrorRes = R.string.mainpreferences_push_unsupported;
			}
			if (pushEnabled) {
				try {
					appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
				} catch (PackageManager.NameNotFoundException e) {
					pushEnabled = false;
					pushErrorRes = R.string.mainpreferences_push_need_market;
				}
			}
			if (pushEnabled) {
				c2dmRegistrar = new PushManager();
				// pushController registers here only when the registrar's state reads 4; otherwise
				// PreferenceListener registers it when preference_push is turned on.
				if (c2dmRegistrar.getState() == 4) {
					pushController.register();
				}
			}
			notifications = new MessageIdCache();
			// The startup sound plays unless the user has turned it off; a missing key counts as
			// on.
			if (prefs.getBoolean("preference_sounds_startup_quit", true)) {
				imService.playSoundRes(R.raw.start);
			}
			initialized = true;
		}
	}

	public static void shutdown() {
		// Clearing initialized lets a later init rebuild everything. timeOffsetSet is reset too,
		// so setTimeOffset must be called again after restart.
		initialized = false;
		if (prefs != null && prefListener != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		}
		notifications.save();
		pushController.unregister();
		prefListener = null;
		timeOffsetSet = false;
	}

	public static boolean hasTimeOffset() {
		return timeOffsetSet;
	}

	public static void setTimeOffset(long serverTime) {
		// serverTime is scaled by 1000 against the millisecond clock. Example: clock 5,000,000 and
		// serverTime 4,000 give base 1,000,000, so toServerTime(2,000) returns 1,002,000.
		timeOffsetBase = System.currentTimeMillis() - 1000L * serverTime;
		timeOffsetSet = true;
	}

	public static long toServerTime(long reference) {
		return timeOffsetBase + reference;
	}

	public static final boolean isInitialized() {
		return initialized;
	}

	public static final void debugLog(String message) {
		if (debugEnabled) {
			// Shows a long toast and also logs under the RDLOG tag, only while debugEnabled is
			// true.
			Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
			Log.i("RDLOG", message);
		}
	}
}
