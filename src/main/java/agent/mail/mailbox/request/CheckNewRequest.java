/*
 * Polls the checknew endpoint and delivers the returned message listing to the listener. The reply
 * is a JSON array with a status string at element 1. OK yields a Vector of MailboxEntry built from
 * element 8, NoAuth or Redirect triggers a login, and anything else, including transport and parse
 * failures, goes to onError.
 */
package agent.mail.mailbox.request;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.listing.MailboxEntry;

import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckNewRequest extends BaseRequest {

    public CheckNewRequest(MailRequestListener callback) {
	super(callback);
	StringBuffer sb = new StringBuffer();
	sb.append("https://").append("aj-token.service.example:2041");
	sb.append("/cgi-bin/checknew?force=1" + "&mobile=1&mp=android&ver=").append(URLEncoder.encode(callback.getContext().getResources().getString(R.string.app_version))).append(AppStats.getMmpQuery());
	setUrl(sb.toString());
    }

    @Override
    public final void onResult(Exception error, byte[] data) {
	if (error != null || data == null) {
	    callback.onError(getRequestId(), error);
	} else {
	    String ans = new String(data);
	    callback.onStatus(ans);
	    try {
		JSONArray output = new JSONArray(ans);
		String state = output.getString(1);
		if (state != null && state.contains("OK")) {
		    // Element 8 is an array of arrays, and each inner array is passed whole to
		    // MailboxEntry.
		    JSONArray message = output.getJSONArray(8);
		    int count = message.length();
		    Vector list = new Vector();
		    for (int i = 0; i < count; i++) {
			JSONArray listing = message.getJSONArray(i);
			MailboxEntry entry = new MailboxEntry(listing);
			// Entries whose message id equals 500003 are left out of the list.
			if (entry.getMessageId() != 500003) {
			    list.addElement(entry);
			}
		    }
		    callback.onList(getRequestId(), list);
		} else if (state != null && (state.contains("NoAuth") || state.contains("Redirect"))) {
		    login(callback.getAccount());
		} else {
		    callback.onError(getRequestId(), new Exception(state == null ? "unknown" : state));
		}
	    } catch (JSONException e) {
		callback.onError(getRequestId(), e);
	    }
	}
    }

    public final void onSuccess() {
	callback.onFinish();
    }

    /**
     * Retries by starting a new identical request under the same request id, so the listener can
     * match the retried result to the original.
     */
    public final void restart() {
	CheckNewRequest sub = new CheckNewRequest(callback);
	sub.setRequestId(getRequestId());
	sub.start();
    }

    public final void onInternalError() {
	callback.onError(getRequestId(), new Exception("internal error"));
    }

    public final void onError(Exception e) {
	callback.onError(getRequestId(), e);
    }

}
