/*
 * Broadcast receiver that advances the activity's splash progress bar by the "increment" extra of
 * each "agent.mail.action.INCREMENT" broadcast. A missing extra adds 0, and other actions are
 * ignored.
 */
package agent.mail.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class IncrementReceiver extends BroadcastReceiver {

	final ContactsListFragmentActivity activity;

	IncrementReceiver(ContactsListFragmentActivity activity) {
		this.activity = activity;
	}

	// BroadcastReceiver
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("agent.mail.action.INCREMENT".equals(action)) {
			int increment = intent.getIntExtra("increment", 0);
			activity.splashProgress.incrementProgressBy(increment);
		}
	}
}
