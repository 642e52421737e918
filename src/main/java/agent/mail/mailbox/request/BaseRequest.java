/*
 * Base class for the mail HTTP requests. start runs a GET on a background thread through AsyncTask
 * and stores either the body or the exception. On the UI thread it then hands them to the
 * subclass's onResult. cancel clears the running flag and aborts the GET, which stops body reading
 * and suppresses onResult. The Mpop cookie seen in responses is kept for subclasses, and login
 * starts an AuthSession with this request as its AuthCallback. A subclass must call setUrl before
 * start.
 */
package agent.mail.mailbox.request;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.SettingsManager;
import agent.mail.instantmessanger.mrim.MrimAccount;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class BaseRequest extends AsyncTask implements Abortable, AuthCallback {

    private int requestId;

    protected MailRequestListener callback;

    protected HttpRequestBase request;

    protected DefaultHttpClient httpClient;

    private AuthSession session;

    private Exception error;

    private byte[] data;

    protected String url;

    /**
     * Set by start and cleared by cancel; checked in both read loops and again before the result
     * is delivered.
     */
    protected boolean running;

    protected String cookie = "";

    protected final void setUrl(String newUrl) {
	url = newUrl;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
	return fetch();
    }

    @Override
    protected void onPostExecute(final Object result) {
	// A cancelled request never reaches onResult, even when the fetch itself finished.
	if (running) {
	    onResult(error, data);
	}
    }

    @Override
    protected void onProgressUpdate(final Object[] values) {
	onProgress((Integer[]) values);
    }

    protected void onProgress(final Integer... values) {
    }

    public BaseRequest(MailRequestListener callback) {
	this.callback = callback;
    }

    public final void start() {
	running = true;
	// The shared client is taken from the listener at start time, not in the constructor.
	httpClient = callback.getHttpClient();
	// An AsyncTask can be executed only once, so a retry needs a new request object, which is what
	// the subclasses' restart methods build.
	execute(new Void[0]);
    }

    @Override
    public final void cancel() {
	running = false;
	if (request != null) {
	    request.abort();
	}
    }

    protected Void fetch() {
	HttpGet httpRequest = new HttpGet(url);
	request = (HttpRequestBase) httpRequest;
	HttpEntity bufEntity = null;
	InputStream is = null;
	try {
	    HttpResponse response = null;
	    int code = 200;
	    // Up to four attempts are made, with no delay between them, and only IOExceptions are
	    // retried. If all four fail, response stays null.
	    int tries = 4;
	    while (tries > 0) {
		try {
		    response = httpClient.execute(httpRequest);
		    break;
		} catch (IOException ex) {
		    ex.printStackTrace();
		    tries--;
		}
	    }
	    if (response == null) {
		throw new IOException("connection timeout");
	    }
	    code = response.getStatusLine().getStatusCode();
	    // Any status other than 200, such as 302 or 500, becomes an IOException and is stored as
	    // the error.
	    if (code != 200) {
		throw new IOException("Invalide HTTP response code: " + code);
	    }
	    Header[] head = response.getHeaders("Set-Cookie");
	    if (head != null) {
		for (int j = 0, L = head.length; j < L; j++) {
		    HeaderElement[] values = head[j].getElements();
		    for (int i = 0, l = values.length; i < l; i++) {
			// Only the first Mpop element inside each header is taken; when several headers carry
			// one, the last header read wins.
			if (values[i].getName().equals("Mpop")) {
			    cookie = values[i].getValue();
			    break;
			}
		    }
		}
	    }
	    bufEntity = response.getEntity();
	    // A content length of -1 (unknown) or 0 takes the branch that reads until the stream ends.
	    int size = (int) (response.getEntity().getContentLength());
	    is = response.getEntity().getContent();
	    int read = 0;
	    int count = 0;
	    int size0 = size;
	    if (size > 0) {
		byte[] data = new byte[size];
		// Stops when the declared size is filled, when the stream ends (read returns -1) or when
		// the request is cancelled.
		while (running && read != size0 && count != -1) {
		    count = is.read(data, read, size0 - read);
		    read += count;
		}
		// After a cancel mid-read, the partly filled buffer is still stored, but onPostExecute
		// does not deliver it.
		setResult(null, data);
	    } else {
		// unknown content length: read until end of stream
		ByteArrayOutputStream memstream = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(memstream);
		byte[] data = new byte[4048];
		int count0 = 0;
		while (running && count0 != -1) {
		    count0 = is.read(data, 0, data.length);
		    if (count0 > 0) {
			os.write(data, 0, count0);
		    }
		}
		setResult(null, memstream.toByteArray());
	    }
	} catch (ClientProtocolException e) {
	    setResult(e, null);
	} catch (IOException e) {
	    setResult(e, null);
	} catch (IllegalStateException e) {
	    setResult(e, null);
	} finally {
	    // The stream is closed and the entity consumed on every path, so the shared client's
	    // connection is released even after an error.
	    if (is != null) {
		try {
		    is.close();
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
	    }
	    if (bufEntity != null) {
		try {
		    bufEntity.consumeContent();
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
	    }
	}
	return null;
    }

    protected final void setResult(Exception e, byte[] data) {
	error = e;
	this.data = data;
    }

    public abstract void onResult(Exception e, byte[] data);

    /**
     * If the matching account had mail authorization, the flag and its saved secret are cleared
     * before a new AuthSession starts. A failure while creating or starting the session goes to
     * the listener as event type 2 carrying the throwable.
     */
    public final void login(Credentials account) {
	if (account != null) {
	    Account contact = AgentRuntime.imService.findContact(1, account.getLogin());
	    if (contact!= null) {
		// The clearing and the refreshAll call happen only when the flag was set, so they run
		// once, not on every re-login.
		if (((MrimAccount)contact).mailAuthorized) {
		    ((MrimAccount)contact).mailAuthorized = false;
		    SettingsManager.saveSecret(contact.getLogin(), null);
		    AgentRuntime.imService.refreshAll();
		}
	    }
	    try {
		session = new AuthSession(account.getLogin(), account.getPassword(), this, callback);
		session.startAuth();
	    } catch (Throwable t) {
		if (callback != null) {
		    callback.onEvent(requestId, 2, t);
		}
	    }
	}
    }

    /**
     * The default AuthCallback hooks do nothing; subclasses override the ones they need.
     */
    @Override
    public void restart() {
    }

    @Override
    public void onInternalError() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(Exception ex) {
    }

    @Override
    public final int getRequestId() {
	return requestId;
    }

    public final void setRequestId(int requestId) {
	this.requestId = requestId;
    }

}
