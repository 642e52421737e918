/*
 * Delayed PushManager task that ends a pending request with an error.
 */
package agent.mail.util.c2dm;

class TimeoutTask implements Runnable {
	
	final PushManager owner;

	TimeoutTask(PushManager pushmanager) {
		owner = pushmanager;
	}

	@Override
	public void run() {
		owner.stop("SERVICE_NOT_AVAILABLE");
	}

}
