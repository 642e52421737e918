/*
 * Defines the contract between the request tasks and the code that drives them. Tasks pull
 * credentials, per-form sign and token strings, the shared HTTP client and an Android Context from
 * it. They push results back through the on* callbacks. Every result callback takes the request id
 * the task was given, so the receiver can match replies to requests.
 */
package agent.mail.mailbox.request;

import agent.mail.mailbox.MailMessage2;
import agent.mail.mailbox.MailboxSummary;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Vector;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public interface MailRequestListener
{
	public Credentials getAccount();

	/**
	 * The send, bounce and form pairs are read by SendMessageTask, BounceMessageTask and
	 * MoveMessageTask2 respectively; a null value leaves that query parameter out.
	 */
	public String getSendToken();

	public String getSendSign();

	public String getBounceToken();

	public String getBounceSign();

	public String getFormToken();

	public String getFormSign();

	/**
	 * The tasks call this from their background thread, once for each attempt.
	 */
	public DefaultHttpClient getHttpClient();

	/**
	 * SendMessageTask passes the server's Error and ShowSecurityImage strings here after an OK
	 * reply.
	 */
	public void onSecurityImage(final int requestId, final String errorMsg, final String image);

	public void onStatus(String status);

	public void onFinish();

	public void setIds(Vector ids);

	public void onWarnings(final int requestId, final Vector warningMessages);

	/**
	 * The error may be, for example, a JSONException, an IOException from the HTTP layer, or a
	 * plain Exception carrying the server's status text.
	 */
	public void onError(final int requestId, final Exception error);

	public void onSuccess(final int requestId);

	public void onFile(final int requestId, final File file);

	public void onImage(final int requestId, final Bitmap bitmap);

	public void onJson(final int requestId, final JSONObject json);

	public void onListRange(final int requestId, final Vector messages, final int from, final int to);

	public void onListPage(final int requestId, final Vector messages, final int pageNo);

	public void onList(final int requestId, final Vector messages);

	public void onFailure(final int requestId, final String message);

	public void onEvent(final int requestId, final int eventType, final Object info);

	public void onAccount(final int requestId, final MailboxSummary mailboxSummary);

	public void onFolder(final int requestId, final MailMessage2 message);

	public void onProgress(final int requestId, final int progress);

	public Context getContext();

	public void finish();

	public void onCancel(final int requestId);
}
