/*
 * Reports one message or a list of messages as spam by posting a form on a background thread, then
 * reads a JSON array reply on the UI thread. sendReport builds the URL and form, retries the
 * request, and leaves either the body bytes in response or an exception in error. onPostExecute
 * turns the reply's status into a controller call, and on "NoAuth" it starts an AuthSession that
 * calls back into this task. cancel can be called from another thread: it clears running and
 * aborts the stored request.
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class SpamReportTask extends AsyncTask<Void, Void, Void> implements Abortable, AuthCallback {

	private Exception error;
	private MailRequestListener controller;
	private HttpRequestBase request;
	private String messageId;
	private boolean deleteOriginal;
	private boolean running;
	private byte[] response;
	private int requestId;
	private MessageIdList messages;
	private AuthSession authSession;
	
	@Override
	protected void onPostExecute(Void result) {
		// A reply is parsed only when no exception was stored. Otherwise the error is reported
		// only while running is still true, so a cancelled task ends silently.
		if(error == null && response!=null){
				String data = new String(response);
				try {
					JSONArray responseArray = new JSONArray(data);
					// The status is read from index 1 of the array. A missing element or a body
					// that is not an array throws JSONException, which is reported below.
					String statusNode = responseArray.getString(1);
					if(statusNode!=null && statusNode.contains("OK")){
						// Success is signalled through onCancel with this task's requestId.
						controller.onCancel(requestId);
					} else if(statusNode!=null && statusNode.contains("NoAuth")){
						// session expired: authorize again, the report is restarted afterwards
						Credentials creds = controller.getAccount();
						// This task is passed as the AuthCallback, so a successful login ends in
						// restart and a failed one in onError or onInternalError.
						authSession = new AuthSession(creds.getLogin(), creds.getPassword(),this, controller);
						authSession.startAuth();
					}else {
						controller.onError(requestId, new Exception(statusNode==null?"unknown": statusNode));
					}
				} catch (JSONException e1) {
					controller.onError(requestId, e1);
				}
		}else if(running){
			controller.onError(requestId, error);
		}
	}
	
	
	/**
	 * Sets only messageId and leaves messages null, which is the test sendReport and restart use
	 * to choose the single-id form.
	 */
	public SpamReportTask(MailRequestListener controller, String messageId, boolean deleteOriginal){
		this.controller = controller;
		this.messageId = messageId;
		this.deleteOriginal = deleteOriginal;
	}
	
	
	/**
	 * Sets messages, which takes precedence over messageId in sendReport and restart.
	 */
	public SpamReportTask(MailRequestListener controller, MessageIdList messages, boolean deleteOriginal){
		this.controller = controller;
		this.messages = messages;
		this.deleteOriginal = deleteOriginal;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
				
		return sendReport();
	}
	
	
	
	private Void sendReport(){
		running = true;
		
		StringBuffer body = new StringBuffer();
		body.append("https://").append("aj-token.messenger.example:2041").append("/cgi-bin/spamabuse?ajax_call=1&ajaxmode=1&noredir=1&mp=android")
		.append("&ver=").append(URLEncoder.encode(controller.getContext().getResources().getString(R.string.app_version))).append(AppStats.getMmpQuery());
		HttpPost request = new HttpPost(body.toString());
		
		// Kept in a field so cancel can abort the request while it is running.
		this.request = request;
		
		try {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("confirm", "on"));
			params.add(new BasicNameValuePair("spam", "1"));
			params.add(new BasicNameValuePair("spamabuse", "1"));
			params.add(new BasicNameValuePair("delorig", deleteOriginal?"on":"N"));
			params.add(new BasicNameValuePair("toblacklist", ""));
			params.add(new BasicNameValuePair("folder", "500002"));
			// Each message adds its own "id" pair under the same repeated key.
			if(messages != null){
				Vector<String> ids = messages.getIds();
				for(String id : ids)
					params.add(new BasicNameValuePair("id", id));
			}else {
				params.add(new BasicNameValuePair("id", messageId));
			}
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			HttpResponse httpResponse = null;
			
			// up to four attempts; the last I/O error is rethrown
			int counter = 4;
			// With four failures, counter goes 4→3→2→1→0, and the fourth IOException is rethrown.
			// The first success breaks out with httpResponse set.
			while(counter > 0){
				try {
					httpResponse = controller.getHttpClient().execute(request);
					break;
				} catch (IOException e) {
					e.printStackTrace();
					counter--;
					if (counter == 0) {
						throw e;
					}
				}
			}
			
			int status = httpResponse.getStatusLine().getStatusCode();
			// A non-200 status becomes an IOException, which ends up in error like any network
			// failure.
			if(status != HttpStatus.SC_OK)
				throw new IOException("Invalide HTTP response code: "+status);
			
			final int contentLength = (int)httpResponse.getEntity().getContentLength();
			final InputStream inStream = httpResponse.getEntity().getContent();
			int offset = 0;
			// HttpEntity reports a negative length when it is unknown, so that case reads chunks
			// into a growing buffer until end of stream.
			if(contentLength>0){
				final byte[] data = new byte[contentLength];
				int readed = 0;
				// Reads until exactly contentLength bytes are filled, the stream ends, or cancel
				// clears running.
				while(running && offset != contentLength && readed != -1){
					readed = inStream.read(data, offset, contentLength - offset);
					offset = offset + readed;
				}
				response = data;
			}else{
				final ByteArrayOutputStream contents = new ByteArrayOutputStream();
				final DataOutputStream out = new DataOutputStream(contents);

				final byte [] buffer = new byte[4048];
				int readed = 0;
				while(running && readed != -1){
					readed = inStream.read(buffer, 0, buffer.length);
					if(readed>0)
						out.write(buffer, 0, readed);
				}
				response = contents.toByteArray();
			}
			inStream.close();
			httpResponse.getEntity().consumeContent();
			
		} catch (IllegalStateException e) {
			error = e;
		} catch (ClientProtocolException e) {
			error = e;
		} catch (IOException e) {
			error = e;
		} 
		
		
			
		return null;
	}

	
	
	@Override
	public final void cancel() {
		running = false;
		if(request != null)
			request.abort();
	}


	@Override
	public final int getRequestId() {
		return requestId;
	}
	
	/**
	 * This must be set before execute, because every controller callback carries this id.
	 */
	public final void setRequestId(int id){
		requestId = id;
	}

	@Override
	public final void onSuccess() {
		this.controller.onFinish();
	}

	@Override
	public final void restart() {
		// An AsyncTask instance can run only once, so a retry after authorization builds a fresh
		// task with the same arguments and requestId.
		SpamReportTask newTask = null;
		if(messages!=null){
			
			newTask = new SpamReportTask(controller, messages, deleteOriginal);
		} else
			newTask = new SpamReportTask(controller, messageId, deleteOriginal);
		newTask.setRequestId(requestId);
		newTask.execute();
	}

	@Override
	public final void onInternalError() {
		this.controller.onError(requestId, new Exception("internal error"));
	}

	@Override
	public final void onError(Exception e) {
		this.controller.onError(requestId, e);
	}

}
