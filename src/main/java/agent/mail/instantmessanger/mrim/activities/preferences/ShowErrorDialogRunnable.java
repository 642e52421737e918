/*
 * Runnable wrapper that shows the activity's dialog 2, so the call can be posted to run later.
 */
package agent.mail.instantmessanger.mrim.activities.preferences;

public class ShowErrorDialogRunnable implements Runnable {

	final MainPreferencesActivity activity;

	public ShowErrorDialogRunnable(MainPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showDialog(2);
	}
}
