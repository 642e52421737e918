/*
 * Sends a composed mail message with one form POST from a background thread and hands the server's
 * answer to a MailRequestListener. sendMessage builds the URL with the send sign and token, posts
 * the recipients, subject, body and any draft, forward, reply or security-word fields, and leaves
 * either responseBytes or error set for onPostExecute. On an OK status the object at index 2 must
 * carry Error and ShowSecurityImage, which both go to listener.onSecurityImage. A NoAuth status
 * triggers re-login through AuthSession, whose restart path re-sends the same message under the
 * same request id.
 */
package agent.mail.mailbox.request;

import agent.mail.AppStats;
import agent.mail.R;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageTask extends AsyncTask<byte[], Void, Object> implements Abortable, AuthCallback
{
	/**
	 * True from the start of sendMessage until cancel(); the body is read and failures are
	 * reported only while it holds.
	 */
	private boolean					cancelled;
	private String					message;
	private String					body;
	private String					subject;
	private String					to;
	private String					cc;
	/**
	 * Text entered for the security image; sent only when non-null and non-empty.
	 */
	private String					securityWord;

	private byte[]					responseBytes;
	private HttpRequestBase			request;
	/**
	 * Optional draft, forward and reply references; each is sent as draft_msg, fwd_msg or re_msg
	 * only when non-null.
	 */
	private String draftMessage;
	private String forwardMessage;
	private String replyMessage;

	private MailRequestListener		listener;
	private Exception				error;
	private AuthSession				authTask;
	private int						requestId;

	@Override
	protected Object doInBackground(byte[] ... params)
	{
		return sendMessage();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// Either a stored exception or an unread body is treated as failure.
		if (error != null || responseBytes == null)
		{
			if (cancelled)
				listener.onError(requestId, error);
		}
		else
		{
			String respString = new String(responseBytes);

			try
			{
				JSONArray jMessages = new JSONArray(respString);
				// Status is element 1 of the reply array; a malformed reply ends in the
				// JSONException catch.
				String status = jMessages.getString(1);
				if (status != null && status.contains("OK"))
				{
					JSONObject info = jMessages.getJSONObject(2);
					// getString throws JSONException when Error or ShowSecurityImage is missing,
					// so such a reply is reported through onError.
					String error = info.getString("Error");
					String image = info.getString("ShowSecurityImage");
					// Both strings are passed through unparsed; the listener interprets them.
					listener.onSecurityImage(requestId, error, image);
				}
				else if (status != null && status.contains("NoAuth"))
				{
					// Session rejected: log in again with stored credentials, this task acting as
					// the AuthCallback.
					Credentials acc = listener.getAccount();
					authTask = new AuthSession(acc.getLogin(), acc.getPassword(),
							this, listener);
					authTask.startAuth();
				}
				else
				{
					listener.onError(requestId, new Exception(status == null ? "unknown" : status));
				}
			}
			catch (JSONException e)
			{
				listener.onError(requestId, e);
			}
		}
	}

	/**
	 * Argument order differs from field order, with cc last; restart passes the fields back in
	 * this same order.
	 */
	public SendMessageTask(MailRequestListener listener, 
			String message, 
			String body,
			String subject, 
			String to,
			String securityWord,
			String draftMessage,
			String forwardMessage,
			String replyMessage,
			String cc)
	{
		this.listener = listener;
		this.message = message;
		this.body = body;
		this.subject = subject;
		this.cc = cc;
		this.to = to;
		this.securityWord = securityWord;
		this.draftMessage = draftMessage;
		this.forwardMessage = forwardMessage;
		this.replyMessage = replyMessage;
	}

	@Override
	public final void cancel()
	{
		cancelled = false;
		if (request != null)
			request.abort();
	}

	@Override
	public final int getRequestId()
	{
		return requestId;
	}

	public final void setRequestId(int requestId)
	{
		this.requestId = requestId;
	}

	private Void sendMessage()
	{
		// Marks the task live before any request so cancel() can later stop the reads.
		cancelled = true;
		StringBuffer request = new StringBuffer();

		request.append("https://").append("ajax.service.example:2041");
		request.append("/cgi-bin/sentmsg?ajax_call=1").append("&func_name=send").append("&send=1");
		request.append("&mp=").append("android");
		request.append(AppStats.getMmpQuery());


		String sendSign = listener.getSendSign();
		String sendToken = listener.getSendToken();

		// Sign and token are added only when the listener provides them.
		if (sendSign != null)
			request.append("&form_sign=").append(sendSign);
		if (sendToken != null)
			request.append("&form_token=").append(sendToken);

		request.append("&ver=").append(URLEncoder.encode(listener.getContext().getResources()
				.getString(R.string.app_version)))
				.append(AppStats.getMmpQuery());

		HttpPost AuthzProxy = new HttpPost(request.toString());
		this.request = AuthzProxy;

		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// message, Body, Subject and To are added unconditionally; the optional fields follow.
			nameValuePairs.add(new BasicNameValuePair("message", message));
			nameValuePairs.add(new BasicNameValuePair("Body", body));
			nameValuePairs.add(new BasicNameValuePair("Subject", subject));
			nameValuePairs.add(new BasicNameValuePair("To", to));

			if (cc != null)
				nameValuePairs.add(new BasicNameValuePair("CC", cc));
			if (draftMessage != null)
				nameValuePairs.add(new BasicNameValuePair("draft_msg", draftMessage));
			if (forwardMessage != null)
				nameValuePairs.add(new BasicNameValuePair("fwd_msg", forwardMessage));
			if (replyMessage != null)
				nameValuePairs.add(new BasicNameValuePair("re_msg", replyMessage));
			// An empty word is skipped like null, so "" sends no security_image_word field.
			if (securityWord != null && securityWord.length() > 0)
				nameValuePairs.add(new BasicNameValuePair("security_image_word", securityWord));

			AuthzProxy.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// At most four attempts; the IOException from the fourth failed execute is rethrown to
			// the outer catch.
			int curover = 4;
			HttpResponse response = null;

			do
			{
				try
				{
					response = listener.getHttpClient().execute(AuthzProxy);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					curover--;
					if (curover == 0)
						throw e;
				}
			}
			while (response == null && curover > 0);

			// Any status other than 200 becomes an IOException stored in error.
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode != 200)
				throw new IOException("Invalide HTTP response code: " + resultCode);

			// A length of -1 (unknown) or 0 selects the chunked copy; a positive length is read
			// into an exact-size array.
			int contentLength = (int) response.getEntity().getContentLength();

			InputStream contentStream = response.getEntity().getContent();
			if (contentLength > 0)
			{
				byte[] data = new byte[contentLength];

				int bytesread = 0;
				int bytesoffset = 0;
				// Loops until the array is full, the stream ends, or cancel() clears cancelled.
				while (cancelled && bytesoffset != contentLength && bytesread != -1)
				{
					bytesread = contentStream.read(data, bytesoffset, contentLength - bytesoffset);
					bytesoffset += bytesread;
				}
				responseBytes = data;
			}
			else
			{
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(byteStream);

				int bytesread = 0;
				byte[] data = new byte[4048];
				// Copies 4048-byte chunks until end of stream or cancellation.
				while (cancelled && bytesread != -1)
				{
					bytesread = contentStream.read(data, 0, data.length);
					if (bytesread > 0)
						dos.write(data, 0, bytesread);
				}
				responseBytes = byteStream.toByteArray();
			}
			contentStream.close();
			// Releases the entity so the shared client can reuse its connection.
			response.getEntity().consumeContent();
		}
		catch (IllegalStateException e)
		{
			this.error = e;
		}
		catch (ClientProtocolException e)
		{
			this.error = e;
		}
		catch (IOException e)
		{
			// Only recorded; the UI-thread callback decides whether to report it.
			this.error = e;
		}
		return null;
	}

	@Override
	public void onSuccess() 
	{
		// AuthCallback success hook: forwards to listener.onFinish without sending the message
		// again.
		listener.onFinish();
	}

	@Override
	public void restart() 
	{
		// A new task is needed because an AsyncTask runs once; the copied requestId keeps the
		// listener's callbacks matched to the first attempt.
		SendMessageTask task = new SendMessageTask(listener, message, body, subject, to,
				securityWord, draftMessage, forwardMessage, replyMessage, cc);
		task.requestId = requestId;
		task.execute();
	}

	@Override
	public void onInternalError() 
	{
		listener.onError(requestId, new Exception("internal error"));
	}

	@Override
	public void onError(Exception error) 
	{
		listener.onError(requestId, error);
	}
}
