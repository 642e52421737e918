/*
 * Moves one or more messages into the folder given by folderId with a single POST, run on a
 * background thread, and reports the result to a MailRequestListener. moveMessages puts the
 * folder, version and form sign and token into the URL, sends one id form field per message, and
 * leaves either the reply in responseBytes or the exception in error. onPostExecute reads the
 * status at index 1 of the JSON array reply. On OK it checks the object at index 2 for an Error
 * field and calls onSuccess or onFailure; NoAuth starts an AuthSession that can later call
 * restart, and any other status is passed to onError.
 */
package agent.mail.mailbox.request;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.MessageIdList;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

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

public class MoveMessageTask2 extends AsyncTask<byte[], Void, Object> implements Abortable, AuthCallback
{
	/**
	 * True from the start of moveMessages until cancel(); the read loops run only while it is true
	 * and failures are reported only while it is true.
	 */
	private boolean					cancelled;
	private MailRequestListener		listener;
	private byte[]					responseBytes;

	/**
	 * Set by the list constructor; when null, the single id held in recipient is sent instead.
	 */
	private MessageIdList			messageIds;
	private long					folderId;
	private HttpRequestBase			request;

	/**
	 * Holds the messageId given to the single-id constructor; used only when messageIds is null.
	 */
	private String					recipient;
	/**
	 * Zero until setRequestId is called or restart copies it; each onError, onSuccess and
	 * onFailure call carries it.
	 */
	private int						requestId;

	private Exception				error;
	private AuthSession			authTask;

	@Override
	protected Object doInBackground(byte[] ... params)
	{
		return moveMessages();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (error != null || responseBytes == null)
		{
			if (cancelled)
				listener.onError(requestId, error);
		}
		else
		{
			String respString = new String(responseBytes);

			// Local that shadows the field error; it holds the server's error text from the reply,
			// not an exception.
			String error = null;
			try
			{
				JSONArray jMessages = new JSONArray(respString);
				String status = jMessages.getString(1);
				if (status != null && status.contains("OK"))
				{
					JSONObject info = jMessages.getJSONObject(2);

					// isNull is true both when Error is absent and when it is JSON null, so either
					// counts as success; for example {"Error":"quota"} leads to onFailure with
					// "quota".
					if (!info.isNull("Error"))
						error = info.getString("Error");

					if (error == null)
						listener.onSuccess(requestId);
					else
						listener.onFailure(requestId, error);
				}
				else if (status != null && status.contains("NoAuth"))
				{
					// Session rejected: re-login with stored credentials, this task acting as the
					// AuthCallback.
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
	 * recipient stays null, so moveMessages and restart take the list path.
	 */
	public MoveMessageTask2(MailRequestListener listener, MessageIdList messageIds, long folderId) 
	{
		this.listener = listener;
		this.messageIds = messageIds;
		this.folderId = folderId;
	}

	/**
	 * messageIds stays null, which routes moveMessages and restart to the single-id form.
	 */
	public MoveMessageTask2(MailRequestListener listener, String messageId, long folderId) 
	{
		this.listener = listener;
		this.folderId = folderId;
		this.recipient = messageId;
	}

	private Void moveMessages()
	{
		// Marks the task live before the request so a later cancel() can stop the reads.
		cancelled = true;
		StringBuffer request = new StringBuffer();

		request.append("https://").append("ajax.service.example:2041");
		// Fixed flags of the move call; the folder number and app version follow.
		request.append("/cgi-bin/movemsg?ajax_call=1").append("&move=1").append("&ajaxmode=1").append("&noredir=1");
		request.append("&mp=").append("android");
		request.append("&folder=").append(String.valueOf(folderId));
		request.append("&ver=").append(URLEncoder.encode(listener.getContext().getResources()
				.getString(R.string.app_version)));
		request.append(AppStats.getMmpQuery());

		String formSign = listener.getFormSign();
		String formToken = listener.getFormToken();
		if (formSign != null)
			request.append("&form_sign=").append(formSign);
		if (formToken != null)
			request.append("&form_token=").append(formToken);

		HttpPost AuthzProxy = new HttpPost(request.toString());
		this.request = AuthzProxy;

		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// Each id becomes its own repeated form field, so ids a and b encode as id=a&id=b.
			if (messageIds != null)
			{
				for (String id : (Vector<String>) messageIds.getIds())
				{
					nameValuePairs.add(new BasicNameValuePair("id", id));
				}
			}
			else 
			{
				nameValuePairs.add(new BasicNameValuePair("id", recipient));
			}
			AuthzProxy.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// Four tries at most: every IOException from execute lowers curover, and the fourth is
			// rethrown into the outer catch.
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

			// A non-200 status is turned into an IOException and stored, skipping the body.
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode != 200)
				throw new IOException("Invalide HTTP response code: " + resultCode);

			// -1 here means the length is unknown and selects the chunked copy below.
			int contentLength = (int) response.getEntity().getContentLength();

			InputStream contentStream = response.getEntity().getContent();
			if (contentLength > 0)
			{
				byte[] data = new byte[contentLength];

				int bytesread = 0;
				int bytesoffset = 0;
				// Stops when the buffer is full, the stream ends, or the task was cancelled.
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
				// Chunks of 4048 bytes are appended until end of stream or cancellation.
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
			// Releases the entity so the client's connection can be reused.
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
			this.error = e;
		}
		return null;
	}

	@Override
	public final void cancel()
	{
		// Clears the live flag before aborting so the abort's exception is not reported to the
		// listener.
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

	@Override
	public void onSuccess() 
	{
		listener.onFinish();
	}

	@Override
	public void restart() 
	{
		MoveMessageTask2 task;
		// Uses the same constructor form as this task, so the list or single-id request is
		// repeated unchanged.
		if (messageIds != null)
			task = new MoveMessageTask2(listener, messageIds, folderId);
		else
			task = new MoveMessageTask2(listener, recipient, folderId);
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
