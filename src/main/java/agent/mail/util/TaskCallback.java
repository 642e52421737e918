/*
 * Receiver for CallbackTask progress: onUpdate gets firstArg, which starts null, and secondArg
 * from the constructor; CallbackTask ignores the returned int.
 */
package agent.mail.util;

public abstract class TaskCallback {

	public Object firstArg;
	public Object secondArg;

	public TaskCallback(Object secondArg) {
		firstArg = null;
		this.secondArg = secondArg;
	}

	public TaskCallback() {
		this(null);
	}

	public abstract int onUpdate(Object firstArg, Object secondArg);

}
