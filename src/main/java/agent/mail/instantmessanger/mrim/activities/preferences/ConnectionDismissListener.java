/*
 * Runs when its dialog is dismissed. It detaches the activity from the registrar and, if push had
 * been registered, puts the push checkbox back to its earlier value when the registrar state did
 * not change.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.AgentRuntime;

import android.content.DialogInterface;

class ConnectionDismissListener implements DialogInterface.OnDismissListener {

	final MainPreferencesActivity activity;

	ConnectionDismissListener(MainPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// Removed first so the activity gets no registrar callbacks once the dialog is gone.
		AgentRuntime.c2dmRegistrar.removeListener(activity);

		if (activity.pushRegistered) {
			boolean actualState = AgentRuntime.c2dmRegistrar.getState() == 4;

			// the state did not change, so restore the preference
			if (activity.pushRegistering == actualState) {
				MainPreferencesActivity.pushPreference.setChecked(activity.pushRegistering);
				AgentRuntime.c2dmRegistrar.stop((String) null);
			}
		}
	}
}
