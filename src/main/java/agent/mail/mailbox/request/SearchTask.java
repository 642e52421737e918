/*
 * Runs a paged full-text search against the gosearch endpoint and turns the JSON reply into
 * MailMessage objects plus a total hit count for the listener. The constructor URL-encodes the
 * query into the request URL. fetch downloads the body with up to four connection attempts and
 * passes the bytes or the exception to setResult. onResult parses the status array, and restart
 * reissues the same search under the same request id.
 */
package agent.mail.mailbox.request;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.MailBoxManager;
import agent.mail.mailbox.MailMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;

public class SearchTask extends BaseRequest {
    private MailBoxManager manager;
    private int count;
    private int page;
    private String query;

    /**
     * messagesCount becomes the count parameter; the query is form-encoded, so "a b" is sent as
     * q_query=a+b.
     */
    public SearchTask(MailBoxManager manager, MailRequestListener callback, int messagesCount, int page, String query) {
        super(callback);
        this.count = messagesCount;
        this.page = page;
        this.query = query;
        this.manager = manager;
        StringBuffer buf = new StringBuffer();
        buf.append("https://").append("inbox-api.example:2041").append("/cgi-bin/gosearch").
                append("?q_query=").append(URLEncoder.encode(this.query)).
                append("&page=").append(page).append("&count=").append(count).append("&mobile=1").append("&mp=android").append("&json=Y").append("&ver=").append(URLEncoder.encode(callback.getContext().getResources().getString(R.string.app_version))).append(AppStats.getMmpQuery());
        setUrl(buf.toString());
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        // fetch always returns null and reports through setResult.
        return fetch();
    }

    @Override
    public final void onResult(Exception error, byte[] result) {
        if (error == null && result != null) {
            String res = new String(result);
            callback.onStatus(res);
            try {
                // Element 1 is the status; on OK, element 2 is itself an array whose element 1 is
                // the total hit count and whose element 2 lists this page's message arrays.
                final JSONArray statuses = new JSONArray(res);
                String status = statuses.getString(1);
                if (status != null && status.contains("OK")) {
                    JSONArray tmpNames = statuses.getJSONArray(2);
                    int total = tmpNames.getInt(1);
                    tmpNames = tmpNames.getJSONArray(2);
                    int tmpL = tmpNames.length();
                    Vector<MailMessage> resultVector = new Vector<MailMessage>();
                    // Each message array becomes one MailMessage in reply order; an empty list
                    // still reaches the listener with the total.
                    for (int i = 0; i < tmpL; ++i) {
                        JSONArray item = tmpNames.getJSONArray(i);
                        MailMessage message = new MailMessage(item);
                        resultVector.addElement(message);
                    }
                    // Passes the page number together with the total, so the listener gets both
                    // this page and the size of the full result.
                    callback.onListRange(getRequestId(), resultVector, page, total);
                } else if (status != null && (status.contains("NoAuth") || status.contains("Redirect"))) {
                    // force re-login
                    login(callback.getAccount());
                } else {
                    // Any other status becomes an error, and a null status is reported as
                    // "unknown".
                    callback.onError(getRequestId(), new Exception(status == null ? "unknown" : status));
                }
            } catch (JSONException e) {
                // A JSON index or type error reaches the listener; an IllegalArgumentException
                // below ends onResult with no callback.
                callback.onError(getRequestId(), e);
            } catch (IllegalArgumentException e) {
                // ignored
            }
        } else {
            callback.onError(getRequestId(), error);
        }


    }

    @Override
    public final void onSuccess() {
        callback.onFinish();
    }

    @Override
    public final void restart() {
        // Rebuilds the search from the stored fields and keeps the request id so the listener can
        // match the result.
        SearchTask task = new SearchTask(manager, callback, count, page, query);
        task.setRequestId(getRequestId());
        task.start();
    }

    @Override
    public final void onInternalError() {
        callback.onError(getRequestId(), new Exception("internal error"));
    }

    @Override
    public final void onError(Exception e) {
        callback.onError(getRequestId(), e);
    }

    @Override
    protected final Void fetch() {
        InputStream is = null;
        request = new HttpGet(url);
        int tries = 4;
        HttpResponse response = null;
        HttpEntity entity = null;
        try {
            // An IOException from execute is printed and retried; any returned response ends the
            // loop, and four failures leave response null.
            while (tries > 0) {
                try {
                    response = httpClient.execute(request);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                tries--;
            }
            if (response == null)
                throw new IOException("connection timeout");
            // Only status 200 is read; any other code is thrown as an IOException and reaches
            // setResult like a network failure.
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                entity = response.getEntity();
                int length = (int) response.getEntity().getContentLength();
                is = response.getEntity().getContent();
                // A positive length gives one exact-size buffer, filled until full, end of stream,
                // or running turns false; a length of 0 or -1 (unknown) copies 4048-byte chunks
                // into a growing stream.
                if (length > 0) {
                    byte[] buffer = new byte[length];
                    int read = 0;
                    int offset = 0;
                    while (running && offset != length && (read = is.read(buffer, offset, length - offset)) != -1) {
                        offset += read;
                    }
                    setResult(null, buffer);
                } else {
                    ByteArrayOutputStream bOs = new ByteArrayOutputStream();
                    DataOutputStream dOs = new DataOutputStream(bOs);
                    byte[] buffer = new byte[4048];

                    int read = 0;
                    while (running && read != -1) {
                        read = is.read(buffer, 0, 4048);
                        if (read > 0) {
                            dOs.write(buffer, 0, read);
                        }
                    }
                    setResult(null, bOs.toByteArray());
                }
            } else {
                throw new IOException("Invalide HTTP response code: " + responseCode);
            }
        } catch (ClientProtocolException e) {
            setResult(e, null);
        } catch (IOException e) {
            setResult(e, null);
        } finally {
            // The stream is closed and the entity consumed on every path, whether the read
            // succeeded or failed; errors here are only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
