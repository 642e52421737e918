/*
 * Has its own onUpdate called once a minute by a WaitTask until stop() is called.
 */
package agent.mail.util;

public abstract class StoppableWait extends TaskCallback {

	boolean stopped = false;

	public final void start() {
		new WaitTask(this, this).start();
	}

	public final void stop() {
		stopped = true;
	}

}
