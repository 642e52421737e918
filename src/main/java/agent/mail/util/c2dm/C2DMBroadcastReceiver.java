/*
 * Hands each received broadcast to C2DMReceiver.enqueue, which wakes the worker service, then sets
 * RESULT_OK as the broadcast result.
 */
package agent.mail.util.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Provides minimalistic interface between system broadcast and C2DMReceiver
 */

public class C2DMBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		C2DMReceiver.enqueue(intent);
		setResult(Activity.RESULT_OK, null, null);
	}
}
