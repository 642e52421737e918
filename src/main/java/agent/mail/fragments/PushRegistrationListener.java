/*
 * One-shot listener on the push registrar. It stays registered while the new state is 2 and
 * unregisters itself on any other state, first saving preference_push as true when the new state
 * is 4. A reset also unregisters it.
 */
package agent.mail.fragments;

import agent.mail.AgentRuntime;
import agent.mail.util.c2dm.PushStateListener;

import android.content.Intent;
import android.content.SharedPreferences;

class PushRegistrationListener implements PushStateListener {

	final ContactsListFragmentActivity activity;

	PushRegistrationListener(ContactsListFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStateChanged(int from, int to) {
		if (to != 2) {
			if (to == 4) {
				SharedPreferences.Editor prefsEditor = AgentRuntime.prefs.edit();
				prefsEditor.putBoolean("preference_push", true);
				prefsEditor.commit();
			}
			AgentRuntime.c2dmRegistrar.removeListener(this);
		}
	}

	@Override
	public final void onIntent(Intent intent) {
	}

	@Override
	public final void onReset() {
		AgentRuntime.c2dmRegistrar.removeListener(this);
	}

}
