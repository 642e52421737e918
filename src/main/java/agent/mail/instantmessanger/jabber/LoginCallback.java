/*
 * Finishes the login step of a VkAccount once the token task reports back, either connecting or
 * reporting a failure.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.TaskCallback;

class LoginCallback extends TaskCallback {
	final VkAccount account;

	LoginCallback(VkAccount vkaccount) {
		super();
		account = vkaccount;
	}

	@Override
	public final int onUpdate(Object obj, Object obj1) {
		// A null first argument means no id came back; the task's tokenFailed flag then chooses
		// CONNECTION_FAILED over AUTORIZATION_FAILED.
		if (obj == null) {
			VkTokenAuth vktokenauth = (VkTokenAuth) obj1;
			VkAccount vkaccount = account;
			ConnectionResult connectionresult;
			if (vktokenauth.tokenFailed)
				connectionresult = ConnectionResult.CONNECTION_FAILED;
			else
				connectionresult = ConnectionResult.AUTORIZATION_FAILED;
			vkaccount.onDisconnected(connectionresult);
		} else {
			// On success the returned string is stored as the phone before connect() is called.
			account.setPhone((String) obj);
			account.connect();
		}
		return 0;
	}
}
