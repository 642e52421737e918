package agent.mail.util.c2dm;

import agent.mail.AgentRuntime;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Asks the C2DM system service to register this application for push messages, or to drop the
 * registration. The answer comes back as a REGISTRATION intent to C2DMBroadcastReceiver.
 */

public class PushNotifier {

	private static void send(String action) {
		Intent intent = new Intent(action);
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(AgentRuntime.appContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", "c2dm-sender@sender.example");
		AgentRuntime.appContext.startService(intent);
	}

	public static void start() {
		send("com.google.android.c2dm.intent.REGISTER");
	}

	public static void stop() {
		send("com.google.android.c2dm.intent.UNREGISTER");
	}
}
