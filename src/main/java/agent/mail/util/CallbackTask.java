/*
 * Runs work() on an AsyncTask background thread and then publishes progress, so the callback's
 * onUpdate receives its firstArg and secondArg on the UI thread.
 */
package agent.mail.util;

import android.os.AsyncTask;

public abstract class CallbackTask extends AsyncTask {

	TaskCallback callback;

	@Override
	protected Object doInBackground(Object[] params) {
		doWork();
		return null;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		if (callback != null) {
			callback.onUpdate(callback.firstArg, callback.secondArg);
		}
	}

	public CallbackTask(TaskCallback callback) {
		this.callback = callback;
	}

	public final void start() {
		execute();
	}

	protected Void doWork() {
		// If work throws, the exception is swallowed and publishProgress is skipped, so onUpdate
		// is not called.
		try {
			work(callback);
			publishProgress();
		} catch (Exception exc) {}
		return null;
	}

	public abstract void work(TaskCallback taskcallback);

}
