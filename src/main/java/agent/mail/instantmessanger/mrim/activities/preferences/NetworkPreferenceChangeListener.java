/*
 * Handles a preference change. With no network it shows a toast and rejects the change. Otherwise
 * it records the registrar state, clears mail authorization on protocol-type-1 accounts and shows
 * dialog 1. It then starts the registrar in poll or push mode, and returning true lets the
 * preference keep the new value.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.IMNetworkStateReceiver;
import agent.mail.instantmessanger.SettingsManager;
import agent.mail.instantmessanger.mrim.MrimAccount;

import android.preference.Preference;
import android.widget.Toast;

import java.util.ArrayList;

class NetworkPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	final MainPreferencesActivity activity;

	NetworkPreferenceChangeListener(MainPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		boolean processed = false;
		
		if (!IMNetworkStateReceiver.isNetworkConnected()) {
			Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
			
		} else {

			// This snapshot is what ConnectionDismissListener compares with the state at dismissal
			// to decide whether to restore the checkbox.
			activity.pushRegistering = AgentRuntime.c2dmRegistrar.getState() == 4;
			activity.pushRegistered = (activity.pushRegistering) || (AgentRuntime.c2dmRegistrar.getState() == 1);
	
			for (Account contact : (ArrayList<Account>) AgentRuntime.imService.getContacts())
				if (contact.getProtocolType() == 1 && ((MrimAccount)contact).mailAuthorized) {
					((MrimAccount)contact).mailAuthorized = false;
					// The account's stored secret is cleared and the service refreshed, once for
					// each account that was authorized.
					SettingsManager.saveSecret(contact.getLogin(), null);
					AgentRuntime.imService.refreshAll();
				}
			activity.showDialog(1);
			
			// State 4 starts polling and any other state starts push; the activity is passed in,
			// which matches the removeListener call made on dismissal.
			if (AgentRuntime.c2dmRegistrar.getState() == 4)
				AgentRuntime.c2dmRegistrar.startPoll(activity);
			else
				AgentRuntime.c2dmRegistrar.startPush(activity);
			processed = true;
		}
		return processed;
	}
}
