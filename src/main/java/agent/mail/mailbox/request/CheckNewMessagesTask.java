/*
 * Builds a GET request that asks the checknew endpoint for one page of messages in a folder,
 * downloads the reply with up to four connection attempts, and parses it into folder entries and
 * message objects. The constructor assembles the whole query string. fetch performs the transfer
 * and passes either the bytes or the exception to setResult, and onResult reads the JSON status
 * array. On success, the folder list is written to the cache file, the page goes to the listener,
 * and for pages 1 and 2 notification ids are registered. Auth failures start a login, and restart
 * rebuilds the same task under the same request id.
 */
package agent.mail.mailbox.request;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.MailBoxManager;
import agent.mail.mailbox.MailMessage;
import agent.mail.mailbox.MailboxCache;
import agent.mail.mailbox.listing.MailboxEntry;
import agent.mail.AgentRuntime;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;

public class CheckNewMessagesTask extends BaseRequest {
    private int count;
    private int page;
    /**
     * Sent as cached_messages and kept so restart can rebuild the same URL.
     */
    private String[] cachedIds;
    private long folderId;
    private Vector summaries;
    private Vector messages;
    private MailBoxManager manager;

    /**
     * For example, folder 0, count 20 and page 1 yield
     * ...&folder=0&count=20&page=1&mobile=1&mp=android&noF=N&noMsg=N followed by the encoded app
     * version and the AppStats query.
     */
    public CheckNewMessagesTask(MailBoxManager manager, MailRequestListener callback, int count, int page, String[] cachedIds, long folder) {
        super(callback);
        this.count = count;
        this.page = page;
        this.cachedIds = cachedIds;
        this.folderId = folder;
        StringBuffer buf = new StringBuffer();
        buf.append("https://");
        buf.append("inbox-api.example:2041");
        buf.append("/cgi-bin/checknew?force=1");
        buf.append("&folder=").append(folderId).append("&count=").append(count).append("&page=").append(page).append("&mobile=1").
                append("&mp=android").append("&noF=N").append("&noMsg=N").append("&ver=").append(URLEncoder.encode(callback.getContext().getResources().getString(R.string.app_version))).append(AppStats.getMmpQuery());
        // Profile names are joined with the URL-encoded comma, so names a and b become
        // cached_messages=a%2Cb; a null or empty array adds nothing.
        String[] ids = manager.getProfileNames();
        if (ids != null && ids.length > 0) {
            buf.append("&cached_messages=");
            String separator = URLEncoder.encode(",");
            for (int i = 0; i < ids.length; i++) {
                buf.append(ids[i]);
                if (i < ids.length - 1) {
                    buf.append(separator);
                }
            }
        }

        setUrl(buf.toString());
        // cachedIds are joined with a literal comma rather than the encoded separator used above,
        // so ids 4 and 5 give cached_messages=4,5.
        if (cachedIds != null && cachedIds.length > 0) {
            buf.append("&cached_messages=");
            for (int i = 0, len = cachedIds.length; i < len; i++) {
                buf.append(cachedIds[i]);
                if (i < len - 1) {
                    buf.append(",");
                }
            }
        }
        setUrl(buf.toString());
        // The URL above reads the constructor parameter, so storing the field afterwards is
        // harmless; restart and onResult read this field.
        this.manager = manager;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetch();
    }

    @Override
    public final void onResult(Exception error, byte[] result) {

        if (error == null && summaries != null && messages != null) {
            /*
             * now notify result
             */
            callback.setIds(summaries);
            // Looks for the summary whose message id equals folderId; each miss resets folderEntry
            // to null, so if nothing matches no page is delivered.
            MailboxEntry folderEntry = null;
            Iterator it = summaries.iterator();
            while (it.hasNext()) {
                folderEntry = (MailboxEntry) it.next();
                if (folderEntry.getMessageId() == folderId) {
                    break;
                }
                folderEntry = null;
            }
            if (folderEntry != null) {
                folderEntry.getCount();
                callback.onListPage(getRequestId(), messages, page);
            }
            return;
        }
        if (error == null && result != null) {
            String res = new String(result);
            callback.onStatus(res);
            try {
                // The reply is a JSON array whose element 1 is a status string; on OK, element 8
                // holds folder entries and element 9 the messages.
                final JSONArray statuses = new JSONArray(res);
                String status = statuses.getString(1);
                if (status != null && status.contains("OK")) {
                    final JSONArray docs = statuses.getJSONArray(8);
                    int docsLength = docs.length();
                    Vector entries = new Vector();

                    for (int i = 0; i < docsLength; i++) {
                        JSONArray temp;
                        temp = docs.getJSONArray(i);
                        MailboxEntry entry = new MailboxEntry(temp);
                        // Entries with message id 500003 are left out of both the listener's list
                        // and the cache file.
                        if (entry.getMessageId() != 500003) {
                            entries.addElement(entry);
                        }
                    }
                    /*
                     * notify the client about summaries
                     */
                    callback.setIds(entries);
                    try {
                        // Overwrites the folders cache file with the filtered entries; an
                        // IOException here is only printed, so the message page is still
                        // delivered.
                        final File file = MailboxCache.getFoldersFile(manager);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        DataOutputStream dos = new DataOutputStream(fos);
                        MailboxCache.writeEntries(entries, dos);
                        dos.close();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    statuses.getInt(7);
                    JSONArray arrayListJson = statuses.getJSONArray(9);
                    int arrayListJsonLength = arrayListJson.length();
                    int mailsLimit = arrayListJsonLength;
                    Vector mails = new Vector();
                    for (int i = 0; i < mailsLimit; i++) {
                        JSONArray tempMessage;
                        tempMessage = arrayListJson.getJSONArray(i);
                        MailMessage message;
                        // A three-element message array is paired with a profile looked up by its
                        // first element; any other length is built from the array alone.
                        if (tempMessage.length() == 3) {
                            MailMessage profile = manager.findProfile(tempMessage.getString(0));
                            message = new MailMessage(tempMessage, profile);
                        } else {
                            message = new MailMessage(tempMessage);
                        }
                        mails.addElement(message);
                    }


                    callback.onListPage(getRequestId(), mails, page);
                    Credentials acc = callback.getAccount();
                    // Notification ids are added only for pages 1 and 2 and only with an account
                    // present; each id is login + ":mail:" + uid, paired by position with that
                    // message's date.
                    if (acc != null && (page == 1 || page == 2)) {
                        ArrayList<String> mailsId = new ArrayList<String>(mails.size());
                        ArrayList<Long> mailsDate = new ArrayList<Long>(mailsId.size());
                        for (Enumeration e = mails.elements(); e.hasMoreElements(); ) {
                            MailMessage msg = (MailMessage) e.nextElement();
                            mailsId.add(acc.getLogin() + ":mail:" + msg.getMessageUid());
                            mailsDate.add(msg.getDate());
                        }
                        AgentRuntime.notifications.addAll(mailsId, mailsDate);
                    }
                } else if (status != null && (status.contains("NoAuth") || status.contains("Redirect"))) {
                    // force re-login
                    login(callback.getAccount());
                    return;
                } else if (status != null && status.contains("AccessDenied") && statuses.length() > 2) {
                    JSONArray tmp = statuses.getJSONArray(2);
                    if (tmp == null || tmp.length() != 2) return;
                    Long ip = Long.decode(tmp.getString(1));
                    callback.onEvent(getRequestId(), 1, ip);
                } else {
                    // Any other status becomes an error, and a null status is reported as
                    // "unknown".
                    callback.onError(getRequestId(), new Exception(status == null ? "unknown" : status));
                }

            } catch (Exception e) {
                // JSON index or type errors, and Long.decode failures, reach the listener here as
                // errors.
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
        // The fresh task reuses the saved arguments and keeps the request id so the listener can
        // match the repeat to the first attempt.
        CheckNewMessagesTask task = new CheckNewMessagesTask(manager, callback, count, page, cachedIds, folderId);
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
        // Up to four attempts: an IOException from execute is printed and retried, while any
        // returned response, whatever its status, ends the loop.
        request = new HttpGet(url);
        int tries = 4;
        HttpResponse response = null;
        HttpEntity entity = null;
        try {
            while (tries > 0) {
                try {
                    response = httpClient.execute(request);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                tries--;
            }
            // After four failed attempts, response is still null and the request fails as a
            // connection timeout.
            if (response == null)
                throw new IOException("connection timeout");
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                entity = response.getEntity();
                // Content length is -1 when the server does not send it; that and 0 both take the
                // chunked branch below.
                int length = (int) response.getEntity().getContentLength();
                is = response.getEntity().getContent();
                if (length > 0) {
                    byte[] buffer = new byte[length];
                    int read = 0;
                    int offset = 0;
                    // Reads until the buffer is full, the stream ends, or running turns false; a
                    // short read leaves the tail zero-filled, but the whole buffer is still passed
                    // on.
                    while (running && offset != length && (read = is.read(buffer, offset, length - offset)) != -1) {
                        offset += read;
                    }
                    setResult(null, buffer);
                } else {
                    // When the length is unknown, copies 4048-byte chunks into a growing stream
                    // until end of stream or until running is cleared.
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
                // A non-200 status is reported through setResult as an IOException, like a network
                // failure.
                throw new IOException("Invalide HTTP response code: " + responseCode);
            }
        } catch (ClientProtocolException e) {
            setResult(e, null);
        } catch (IOException e) {
            setResult(e, null);
        } catch (IllegalStateException e) {
            setResult(e, null);
        } finally {
            // Closing the stream and consuming the entity run on every path, releasing the
            // response; failures here are only printed.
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
