/*
 * Drives StoppableWait: waits 60 s, publishes progress, then repeats every 60 s until the owner is
 * stopped.
 */
package agent.mail.util;

class WaitTask extends CallbackTask {

	final int startDelay, pollDelay;
	final StoppableWait owner;

	WaitTask(StoppableWait owner, TaskCallback callback) {
		super(callback);
		this.owner = owner;
		startDelay = 60000; // 60 secs
		pollDelay = 60000; // 60 secs
	}

	@Override
	protected final Void doWork() {
		try {
			work(callback);
		} catch (Exception exc) {}
		return null;
	}

	@Override
	public final void work(TaskCallback callback) {
		try {
			if (startDelay > 0) {
				// The current thread cannot die while joining itself, so this waits the full
				// timeout like sleep; an interrupt ends the loop silently.
				Thread.currentThread().join(startDelay);
			}
			publishProgress();
			if (pollDelay > 0) {
				// stopped is checked only after each wait and publish, so a stop() during a wait
				// still yields one more onUpdate.
				while (!owner.stopped) {
					Thread.currentThread().join(pollDelay);
					publishProgress();
				}
			}
		} catch (Throwable ignored) {}
	}

}
