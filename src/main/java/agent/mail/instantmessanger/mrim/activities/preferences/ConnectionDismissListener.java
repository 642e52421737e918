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
		
		AgentRuntime.connectionManager.detach(activity);

		if (activity.pushRegistered) {
			boolean actualState = AgentRuntime.connectionManager.getState() == 4;

			// the state did not change, so restore the preference
			if (activity.pushRegistering == actualState) {
				MainPreferencesActivity.pushPreference.setChecked(activity.pushRegistering);
				AgentRuntime.connectionManager.setRegistrationId((String) null);
			}
		}
	}
}
