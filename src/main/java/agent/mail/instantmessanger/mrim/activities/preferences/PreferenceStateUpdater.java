/*
 * Runnable that closes dialog 1 and enables the private-push preference only when the registrar
 * reports state 4, unchecking it otherwise so it cannot stay on while disabled.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.AgentRuntime;

public class PreferenceStateUpdater implements Runnable {

	final MainPreferencesActivity activity;

	public PreferenceStateUpdater(MainPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.dismissDialog(1);
		boolean status = AgentRuntime.c2dmRegistrar.getState() == 4;
		MainPreferencesActivity.privatePushPreference.setEnabled(status);
		MainPreferencesActivity.privatePushPreference.setSelectable(status);
		if (!status)
			MainPreferencesActivity.privatePushPreference.setChecked(false);
	}
}
