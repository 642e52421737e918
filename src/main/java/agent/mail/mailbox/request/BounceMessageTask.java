/*
 * Posts a request that redirects one message, identified by messageId, to the RedirectTo address,
 * and reports the outcome to a MailRequestListener. The work runs on a background thread:
 * sendBounce builds the URL with the listener's bounce sign and token, posts the form with up to
 * four attempts, and leaves either the body in responseBytes or the exception in error.
 * onPostExecute then reads the status string at index 1 of the JSON array reply. A NoAuth status
 * starts an AuthSession with this task as its callback, whose restart method re-runs the same
 * bounce under the same request id, and any status other than OK goes to the listener as an error.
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

public class BounceMessageTask extends AsyncTask<byte[], Void, Object> implements Abortable, AuthCallback
{
	/**
	 * Set true when sendBounce starts and false by cancel(); the read loops stop once it is false,
	 * and onPostExecute reports failures only while it is still true, so a cancelled task ends
	 * without an error callback.
	 */
	private boolean					cancelled;
	private String					messageId;
	private String					redirectTo;
	private String					destFolder;
	private String					originFolder;
	/**
	 * Raw response body; stays null when sendBounce ended in an exception before reading the body.
	 */
	private byte[]					responseBytes;
	/**
	 * The POST in flight, kept so cancel() on the UI thread can abort it while doInBackground is
	 * blocked in execute or read.
	 */
	private HttpRequestBase			request;

	private MailRequestListener		listener;

	private int						requestId;
	private Exception error;
	private AuthSession authTask;

	@Override
	protected Object doInBackground(byte[] ... params)
	{
		return sendBounce();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// A stored exception or a missing body both count as failure and skip JSON parsing.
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
				// The reply is a JSON array whose element 1 is a status string; a shorter array or
				// non-JSON text throws JSONException, which is reported through the catch below.
				String status = jMessages.getString(1);
				if (status != null && status.contains("OK"))
				{
				}
				else if (status != null && status.contains("NoAuth"))
				{
					// Session rejected: log in again with the stored credentials, passing this
					// task as the AuthCallback so the result comes back through the callback
					// methods below.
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

	public BounceMessageTask(MailRequestListener listener, 
			String messageId, 
			String redirectTo,
			String originFolder,
			String destFolder)
	{
		this.listener = listener;
		this.messageId = messageId;
		this.redirectTo = redirectTo;
		this.originFolder = originFolder;
		this.destFolder = destFolder;
	}

	private Void sendBounce()
	{
		// Marks the task live before any network work so cancel() can clear it later.
		cancelled = true;
		StringBuffer request = new StringBuffer();

		request.append("https://").append("ajax.service.example:2041");
		request.append("/cgi-bin/bouncemsg?");

		String bounceSign = listener.getBounceSign();
		String bounceToken = listener.getBounceToken();

		// Sign and token are appended only when the listener has them.
		if (bounceSign != null)
			request.append("&form_sign=").append(bounceSign);
		if (bounceToken != null)
			request.append("&form_token=").append(bounceToken);

		// The app version string is escaped with the platform default charset; the AppStats query
		// is appended as returned.
		request.append("&ver=").append(URLEncoder.encode(listener.getContext().getResources()
				.getString(R.string.app_version)))
				.append(AppStats.getMmpQuery());

		HttpPost AuthzProxy = new HttpPost(request.toString());
		this.request = AuthzProxy;

		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("func_name", "ajax_bounce_msg"));
			nameValuePairs.add(new BasicNameValuePair("ajax_call", "1"));
			nameValuePairs.add(new BasicNameValuePair("mp", "android"));
			nameValuePairs.add(new BasicNameValuePair("RedirectTo", redirectTo));
			nameValuePairs.add(new BasicNameValuePair("id", messageId));

			AuthzProxy.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// Up to four attempts: each IOException from execute decrements curover, and the
			// fourth is rethrown to the outer catch; a successful execute ends the loop with
			// response set.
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

			// Any status other than 200 becomes an IOException, so it is stored in error and the
			// body is never read.
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode != 200)
				throw new IOException("Invalide HTTP response code: " + resultCode);

			// getContentLength gives -1 when the length is unknown, which takes the streaming
			// branch; a known length is read into an array of exactly that size.
			int contentLength = (int) response.getEntity().getContentLength();

			InputStream contentStream = response.getEntity().getContent();
			if (contentLength > 0)
			{
				byte[] data = new byte[contentLength];

				int bytesread = 0;
				int bytesoffset = 0;
				// Reads until the declared length is filled, the stream ends, or cancel() clears
				// cancelled.
				while (cancelled && bytesoffset != contentLength && bytesread != -1)
				{
					bytesread = contentStream.read(data, bytesoffset, contentLength - bytesoffset);
					bytesoffset += bytesread;
				}
				responseBytes = data;
			}
			else
			{
				// Unknown or zero length: copy in 4048-byte chunks into a growing buffer until end
				// of stream or cancellation.
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(byteStream);

				int bytesread = 0;
				byte[] data = new byte[4048];
				while (cancelled && bytesread != -1)
				{
					bytesread = contentStream.read(data, 0, data.length);
					if (bytesread > 0)
						dos.write(data, 0, bytesread);
				}
				responseBytes = byteStream.toByteArray();
			}
			contentStream.close();
			response.getEntity().consumeContent();
		}
		catch (IllegalStateException e)
		{
			// Errors are only recorded here; onPostExecute on the UI thread decides whether to
			// report them.
			this.error = e;
		}
		catch (ClientProtocolException e)
		{
			this.error = e;
		}
		catch (IOException e)
		{
			this.error = e;
		}
		return null;
	}

	@Override
	public final void cancel()
	{
		// Clearing the flag before abort keeps onPostExecute from reporting the exception the
		// abort causes.
		cancelled = false;
		if (request != null)
			request.abort();
	}

	@Override
	public final int getRequestId()
	{
		return requestId;
	}

	@Override
	public void onSuccess() 
	{
		// AuthCallback success hook; it forwards to listener.onFinish and does not re-send the
		// bounce.
		listener.onFinish();
	}

	@Override
	public void restart() 
	{
		// A new task is built because an AsyncTask instance can be executed only once; copying
		// requestId keeps the listener's callbacks tied to the original request.
		BounceMessageTask task = new BounceMessageTask(listener, messageId, redirectTo, originFolder, destFolder);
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
