package agent.mail.util.c2dm;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.mailbox.request.AuthCallback;

/**
 * Callback class for authorization request sent by PushManager's settings
 * synchronization utilities.
 */

class SettingsCallback implements AuthCallback {
	
	private PushRequest request = null;
	
	public SettingsCallback(PushRequest request) {
		this.request = request;
	}

	@Override
	public final void onError(Exception exception) {
		// A failed login ends the chain. The request is not sent again and its listener is not
		// called.
		return;
	}

	/**
	 * Marks the account as authorized and runs the settings request again
	 * without another re-authorization.
	 */

	@Override
	public final void restart() {
		// A missing account is skipped, but the request is still sent.
		MrimAccount account = (MrimAccount)AgentRuntime.imService.findContact(1, request.account);
		if (account != null)
			account.mailAuthorized = true;
		// needAuth false, so a second 401 ends the chain instead of starting another login.
		runSync(request, false);
	}

	/**
	 * Runs the settings request in a background task.
	 * 
	 * @param request
	 *            PushRequest instance with all configuration data.
	 * @param needAuth
	 *            If true, an "auth needed" server response triggers
	 *            re-authorization and a new run of the request.
	 */

	static void runSync(PushRequest request, boolean needAuth) {
		// A new task is created for every run, because an AsyncTask instance can execute only
		// once.
		SettingsSyncTask asyncTask = new SettingsSyncTask(request, needAuth);
		asyncTask.execute(new Void[0]);
	}

	@Override
	public final void onInternalError() {
	}

	@Override
	public final void onSuccess() {
		if (request.listener != null) {
			PushCallback listener = request.listener;
			PushRequest current = request;
		}
	}
	
}
