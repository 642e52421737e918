/*
 * Submits a password for a protected folder and reports back by annotating the folder object
 * itself. The listener always receives the folder through onAccount. Its subject is replaced with
 * an error text when the server status is not OK or the reply cannot be read, and is left
 * unchanged on success.
 */
package agent.mail.mailbox.request;

import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.MailboxSummary;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;

public class FolderLoginRequest extends BaseRequest {
    
    public MailboxSummary folder;
    
    public FolderLoginRequest(MailRequestListener callback, MailboxSummary folder) {
	super(callback);
	this.folder = folder;
	setUrl("https://" + "aj-token.service.example:2041" + String.format("/cgi-bin/folderlogin?&ajax_call=1&noredir=1&ajax=1&folder=%d&password=%s&mp=android%s", folder.id, encode(folder.address), AppStats.getMmpQuery()));
    }
    
    /**
     * A null value becomes an empty string, and if UTF-8 were unavailable the raw value is
     * returned unencoded.
     */
    private static String encode(String value) {
	try {
	    return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	} catch (UnsupportedEncodingException e) {
	    return value;
	}
    }
    
    @Override
    public final void onResult(Exception error, byte[] data) {
	// The listener must also be a Context; because this cast sits outside the try, a mismatch
	// throws instead of being reported.
	Context ctx = (Context)callback;
	try {
	    String ans = new String(data);
	    JSONArray output = new JSONArray(ans);
	    String state = output.getString(1);
	    // Unlike the other requests here, this requires the status to equal OK ignoring case, not
	    // merely to contain it.
	    if ("OK".compareToIgnoreCase(state) != 0) {
		folder.subject =ctx.getString(R.string.mailbox_folder_password_error);
	    }
	} catch (Throwable e) {
	    folder.subject = ctx.getString(R.string.operation_unsuccess);
	}
	callback.onAccount(getRequestId(), folder);
    }
    
    
}
