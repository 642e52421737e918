/*
 * Sends a movemsg request that sets a mark value on one message or on a selection of messages,
 * then reports the server's JSON reply to the listener. Each constructor builds the full URL and
 * adds form_sign and form_token only when the listener supplies them. onResult reads the status
 * array, and restart rebuilds the task with whichever constructor was used first.
 */
package agent.mail.mailbox.request;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.MessageIdList;

import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveMessageTask extends BaseRequest {
    private long folderId;
    private String messageId;
    /**
     * Non-null only when the selection constructor was used; restart checks it to choose which
     * constructor to call.
     */
    private MessageIdList selection;
    /**
     * Sent as the markmessage parameter and passed again by restart.
     */
    public int markValue;
    public MoveMessageTask(MailRequestListener callback, int markValue, String id, long folderId) {
        super(callback);
        this.markValue = markValue;
        this.messageId = id;
        this.folderId = folderId;
        StringBuffer buf = new StringBuffer();
        buf.append("https://");
        buf.append("inbox-api.example:2041");
        buf.append("/cgi-bin/movemsg?id=");
        // The id is appended as given, without URL encoding.
        buf.append(messageId);
        buf.append("&mark=1&markmessage=");
        buf.append(markValue);
        buf.append("&noredir=1&mp=android&ver=").append(URLEncoder.encode(callback.getContext().getResources().getString(R.string.app_version))).append(AppStats.getMmpQuery());
        String formSign = callback.getFormSign();
        String formToken = callback.getFormToken();
        if (formSign != null) {
            buf.append("&form_sign=").append(formSign);
        }
        if (formToken != null) {
            buf.append("&form_token=").append(formToken);
        }
        setUrl(buf.toString());
    }
    /**
     * This form sends no ver parameter; each selected id adds a repeated id= parameter, so ids 7
     * and 9 give &id=7&id=9.
     */
    public MoveMessageTask(MailRequestListener callback, int markValue, MessageIdList selection, long folderId) {
        super(callback);
        this.markValue = markValue;
        this.selection = selection;
        this.folderId = folderId;
        StringBuffer buf = new StringBuffer();
        buf.append("https://");
        buf.append("inbox-api.example:2041");
        buf.append("/cgi-bin/movemsg?mark=1&markmessage=");
        buf.append(markValue);
        buf.append("&noredir=1&mp=android").append(AppStats.getMmpQuery());
        for (String id : (Vector<String>) selection.getIds()) {
            buf.append("&id=").append(id);
        }
        String formSign = callback.getFormSign();
        String formToken = callback.getFormToken();
        if (formSign != null) {
            buf.append("&form_sign=").append(formSign);
        }
        if (formToken != null) {
            buf.append("&form_token=").append(formToken);
        }
        setUrl(buf.toString());
    }

    @Override
    public final void onResult(Exception error, byte[] result) {
        if (error == null && result != null) {
            String res = new String(result);
            callback.onStatus(res);
            try {
                final JSONArray statuses = new JSONArray(res);
                String status = statuses.getString(1);
                // On OK, element 2 of the reply array is the result object passed to the listener;
                // NoAuth or Redirect starts a login instead of reporting an error.
                if (status != null && status.contains("OK")) {
                    final JSONObject json = statuses.getJSONObject(2);
                    callback.onJson(getRequestId(), json);
                } else if (status != null && (status.contains("NoAuth") || status.contains("Redirect"))) {
                    // force re-login
                    login(callback.getAccount());
                } else {
                    callback.onError(getRequestId(), new Exception(status == null ? "unknown" : status));
                }
            } catch (JSONException e) {
                // A malformed reply, such as a missing element 1 or a non-object element 2,
                // reaches the listener as an error.
                callback.onError(getRequestId(), e);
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
        MoveMessageTask task;
        if (selection != null) {
            task = new MoveMessageTask(callback, markValue, selection, folderId);
        } else {
            task = new MoveMessageTask(callback, markValue, messageId, folderId);
        }
        // Keeping the request id lets the listener tie the repeated request to the first one.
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
}
