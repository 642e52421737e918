/*
 * A minimal MailRequestListener used by PushManager.syncSettings when it starts an AuthSession. It
 * supplies an HTTP client carrying the stored secret for one account, plus the application
 * context. Every result callback here has an empty body, and every token, sign and account getter
 * returns null. So outcomes reported to this session are dropped, and the authorization result
 * arrives only through the AuthCallback given to AuthSession.
 */
package agent.mail.util.c2dm;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.SettingsManager;
import agent.mail.mailbox.MailMessage2;
import agent.mail.mailbox.MailboxSummary;
import agent.mail.mailbox.request.Credentials;
import agent.mail.mailbox.request.MailHttpClient;
import agent.mail.mailbox.request.MailRequestListener;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Vector;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HttpSession implements MailRequestListener {
	
	/**
	 * Created on the first getHttpClient call and reused by every later call.
	 */
	private MailHttpClient connection = null;
	/**
	 * Login whose saved secret becomes the cookie. It is set once, in the constructor.
	 */
	private String account = null;
	
	public HttpSession(String account) {
		this.account = account;
	}

	@Override
	public final DefaultHttpClient getHttpClient() {
		if (connection == null) {
			connection = new MailHttpClient(AgentRuntime.appContext);
		}
		// The secret is reloaded and passed to setMpopCookie on every call, not only when the
		// client is created. Each request therefore uses whatever value is stored at that moment.
		connection.setMpopCookie(SettingsManager.loadSecret(account));
		return connection.getClient();
	}

	@Override
	public final Credentials getAccount() {
		// No credentials are supplied here. The account is identified by the login and email
		// passed to AuthSession instead.
		return null;
	}

	@Override
	public final void finish() {
	}

	@Override
	public final void onError(int connectionId, Exception e) {
	}

	@Override
	public final void onFinish() {
	}

	@Override
	public final void onList(int connectionId, Vector headers) {
	}

	@Override
	public final void onListPage(int connectionId, Vector messages, int required) {
	}

	@Override
	public final void onFolder(int connectionId, MailMessage2 message) {
	}

	@Override
	public final void onJson(int connectionId, JSONObject compose) {
	}

	@Override
	public final void onSecurityImage(int connectionId, String imageUrl, String cookies) {
	}

	@Override
	public final void onImage(int connectionId, Bitmap image) {
	}

	@Override
	public final void onWarnings(int connectionId, Vector warnings) {
	}

	@Override
	public final void onSuccess(int connectionId) {
	}

	@Override
	public final void onFailure(int connectionId, String reason) {
	}

	@Override
	public final void onCancel(int connectionId) {
	}

	@Override
	public final void setIds(Vector ids) {
	}

	@Override
	public final void onFile(int connectionId, File file) {
	}

	@Override
	public final void onProgress(int connectionId, int progress) {
	}

	@Override
	public final String getSendToken() {
		return null;
	}

	@Override
	public final String getSendSign() {
		return null;
	}

	@Override
	public final String getFormSign() {
		return null;
	}

	@Override
	public final String getFormToken() {
		return null;
	}

	@Override
	public final void onEvent(int connectionId, int flags, Object params) {
	}

	@Override
	public final String getBounceToken() {
		return null;
	}

	@Override
	public final String getBounceSign() {
		return null;
	}

	@Override
	public final Context getContext() {
		// Uses the process-wide application context from AgentRuntime, so this session does not
		// depend on any activity's lifetime.
		return AgentRuntime.appContext;
	}

	@Override
	public final void onListRange(int connectionId, Vector messages, int count, int required) {
	}

	@Override
	public final void onStatus(String status) {
	}

	@Override
	public final void onAccount(int connectionId, MailboxSummary summary) {
	}

}
