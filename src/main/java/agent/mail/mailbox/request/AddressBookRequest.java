/*
 * Fetches the account's address book as one JSON list and turns it into contact entries for the
 * listener. The constructor builds the full query URL up front. onResult passes the raw reply to
 * onStatus and then takes one of three paths: a de-duplicated Vector of contacts via onWarnings, a
 * fresh login when the server reports NoAuth or Redirect, or an error. Which constructor was used
 * decides whether failures inside onResult reach onError at all.
 */
package agent.mail.mailbox.request;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.addressbook.ContactEntry;

import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookRequest extends BaseRequest {

    /**
     * When false, transport, status and parse failures seen in onResult are dropped silently,
     * while onInternalError and onError below report regardless.
     */
    private boolean reportErrors;

    public AddressBookRequest(MailRequestListener producer) {
	super(producer);
	reportErrors = false;
	StringBuffer sb = new StringBuffer();
	sb.append("https://").append("aj-token.service.example:2041");
	sb.append("/cgi-bin/addressbook?ajax_call=1&func_name=" + "get_list&viewmode=l&count=4000&page=1&mobile=1&mp=android&ver=").append(URLEncoder.encode(producer.getContext().getResources().getString(R.string.app_version))).append(AppStats.getMmpQuery());
	setUrl(sb.toString());
    }

    /**
     * Builds the same URL as the one-argument constructor but turns error reporting on; the byte
     * value itself is never read.
     */
    public AddressBookRequest(MailRequestListener producer, byte unused) {
	super(producer);
	reportErrors = true;
	StringBuffer sb = new StringBuffer();
	sb.append("https://").append("aj-token.service.example:2041");
	sb.append("/cgi-bin/addressbook?ajax_call=1&func_name=" + "get_list&viewmode=l&count=4000&page=1&mobile=1&mp=android&ver=").append(URLEncoder.encode(producer.getContext().getResources().getString(R.string.app_version))).append(AppStats.getMmpQuery());
	setUrl(sb.toString());
    }

    @Override
    public final void onResult(Exception error, byte[] data) {
	if (error != null || data == null) {
	    if (reportErrors) {
		callback.onError(getRequestId(), error);
	    }
	} else {
	    String ans = new String(data);
	    callback.onStatus(ans);
	    try {
		// The expected shape puts a status string at element 1 and an object with total and result
		// at element 2, e.g. [x, "OK", {"total":2,"result":[...]}]; any missing part throws
		// JSONException.
		JSONArray output = new JSONArray(ans);
		String state = output.getString(1);
		if (state != null && state.contains("OK")) {
		    Vector list = new Vector();
		    JSONObject result = output.getJSONObject(2);
		    // A total of zero skips onWarnings entirely, so the listener is never handed an empty
		    // list.
		    if (result.getInt("total") > 0) {
			JSONArray sub = result.getJSONArray("result");
			for (int i = 0, l = sub.length(); i < l; i++) {
			    JSONObject entry = sub.getJSONObject(i);
			    ContactEntry contact = new ContactEntry(
				    entry.getString("nick"),
				    entry.getString("email"),
				    entry.getString("name"), 1);
			    // Vector.contains compares with ContactEntry.equals, so an entry the server
			    // repeats is kept only once.
			    if (!list.contains(contact)) {
				list.addElement(contact);
			    }
			}
			callback.onWarnings(getRequestId(), list);
		    }
		} else if (state != null && (state.contains("NoAuth") || state.contains("Redirect"))) {
		    login(callback.getAccount());
		} else {
		    if (reportErrors) {
			callback.onError(
				getRequestId(),
				new IllegalArgumentException(state == null ? "unknown" : state));
		    }
		}
	    } catch (JSONException e) {
		if (reportErrors) {
		    callback.onError(getRequestId(), e);
		}
	    }
	}
    }

    public final void onSuccess() {
	callback.onFinish();
    }

    public final void restart() {
    }

    public final void onInternalError() {
	callback.onError(getRequestId(), new Exception("internal error"));
    }

    public final void onError(Exception e) {
	callback.onError(getRequestId(), e);
    }

}
