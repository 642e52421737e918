/*
 * Fetches one message by id and hands it to the listener as a MailMessage2. After the usual status
 * check, element 2 of the reply is either an object flagged IsSecure or an array whose first
 * object is the message. The IsSecure case means the message lies in a password-protected folder
 * and is reported through onEvent with that folder's id. NoAuth or Redirect triggers a login, and
 * other states and parse failures go to onError.
 */
package agent.mail.mailbox.request;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.MailMessage2;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadMessageRequest extends BaseRequest {

    /**
     * The URL does not use this flag; it is kept only so restart can rebuild the same request.
     */
    private boolean fullBody;
    private String messageId;

    public ReadMessageRequest(MailRequestListener producer, String messageId, boolean fullBody) {
	super(producer);
	this.messageId = messageId;
	this.fullBody = fullBody;
	StringBuffer sb = new StringBuffer();
	sb.append("https://").append("aj-token.service.example:2041");
	sb.append("/cgi-bin/readmsg?ajax_call=1" + 
		"&func_name=get_messages_by_id&no_banner=Y" + 
		"&id=").append(this.messageId).append("&multi_msg_prev=0&multi_msg_past=0&mobile=1&mp=android&ver=").
			append(URLEncoder.encode(producer.getContext().getResources().getString(R.string.app_version))).
			append(AppStats.getMmpQuery()).append("&let_body_type=let_body_converted");
	setUrl(sb.toString());
    }

    @Override
    public final void onResult(Exception error, byte[] data) {
	if ((error != null) || (data == null)) {
	    callback.onError(getRequestId(), error);
	} else {
	    String answer = new String(data);
	    callback.onStatus(answer);
	    try {
		JSONArray quick = new JSONArray(answer);
		String state = quick.getString(1);
		if ((state != null) && (state.contains("OK"))) {
		    JSONArray output0 = new JSONArray(answer);
		    // Element 2 can be either an object or an array, so it is read with get and
		    // type-checked before a path is chosen.
		    Object item = output0.get(2);
		    if ((item instanceof JSONObject)) {
			JSONObject obj = (JSONObject) item;
			// the message lies in a password-protected folder
			if (obj.has("IsSecure")) {
			    Long secureName = obj.getLong("FolderId");
			    // Event code 1 carries the FolderId, and the return skips onFolder for this reply.
			    callback.onEvent(getRequestId(), 1, secureName);
			    return;
			}
		    }
		    JSONArray output = output0.getJSONArray(2);
		    // Only the first message object is used, even if the array holds more.
		    JSONObject result = output.getJSONObject(0);
		    MailMessage2 message = new MailMessage2(result);
		    callback.onFolder(getRequestId(), message);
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
     * Retries by starting a new request with the same id, message and flag, so the listener sees
     * the result under the original request id.
     */
    public final void restart() {
	ReadMessageRequest sub = new ReadMessageRequest(callback, messageId, fullBody);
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
