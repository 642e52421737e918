/*
 * Reacts to changes in the preferences that AgentRuntime.init registers it on. A theme or
 * contact-list text size change rebuilds the styles, and the push switch registers or unregisters
 * pushController.
 */
package agent.mail;

import android.content.SharedPreferences;

final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	PreferenceListener() {
	}

	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("theme_preference") || key.equals("contact_list_text_size_new")) {
			AgentRuntime.applyTheme();
		} else if (key.equals("preference_push")) {
			// Reads the value from AgentRuntime.prefs rather than the passed prefs; a missing key
			// counts as off.
			if (AgentRuntime.prefs.getBoolean(key, false)) {
				AgentRuntime.pushController.register();
			} else {
				AgentRuntime.pushController.unregister();
			}
		}
	}
}
