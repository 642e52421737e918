/*
 * Accepts a change to the private-push option only while the main push preference is checked, then
 * stores it and asks the service to resync push registrations.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.AgentRuntime;

import android.preference.Preference;

class PushPrivateChangeListener implements Preference.OnPreferenceChangeListener {

	final MainPreferencesActivity activity;

	PushPrivateChangeListener(MainPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// Returning false rejects the change, so the checkbox keeps its old value.
		if (!MainPreferencesActivity.pushPreference.isChecked())
			return false;

		AgentRuntime.prefs.edit().putBoolean("preference_push_private", (Boolean)value).commit();
		AgentRuntime.imService.syncPushRegistrations();
		return true;
	}
}
