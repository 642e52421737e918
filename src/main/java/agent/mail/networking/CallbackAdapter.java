/*
 * Forwards StanzaParser updates to the owning PrefixedConnection's handler as message 2, with the
 * Integer first argument as arg1 and the second argument as the payload.
 */
package agent.mail.networking;

import agent.mail.util.TaskCallback;

class CallbackAdapter extends TaskCallback {
	final PrefixedConnection owner;

	CallbackAdapter(PrefixedConnection connection) {
		this.owner = connection;
	}

	public final int onUpdate(Object arg0, Object arg1) {
		int code = ((Integer) arg0).intValue();
		owner.sendMessage(2, code, 0, arg1);
		return 0;
	}
}
