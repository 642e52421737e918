/*
 * Sends the login and the password, encrypted with the session token, to the auth endpoint and
 * reports the outcome to the AuthSession. The reply is read as plain text rather than JSON: a body
 * containing Ok=1 first updates the session from that body and then signals authorization with the
 * inherited cookie, while any other body logs out.
 */
package agent.mail.mailbox.request;

import agent.mail.AgentRuntime;
import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.crypto.Blowfish;

import java.net.URLEncoder;

public class AuthRequest extends BaseRequest {

    private AuthSession session;

    public AuthRequest(AuthSession session, String password, MailRequestListener producer) {
	super(producer);
	this.session = session;
	StringBuilder sb = new StringBuilder();
	sb.append("https://").append("aj-token.service.example:2041");
	sb.append("/cgi-bin/auth?").append("Login=").
		append(URLEncoder.encode(this.session.getLogin())).
		append("&").
		append("Password=").
		append(Blowfish.encrypt(password, this.session.getToken())).
		append("&bfish=1&mobile=1&lite=1&simple=1&useragent=android&mp=android&mob_json=1&ver=").
		append(URLEncoder.encode(producer.getContext().getResources().getString(R.string.app_version))).
		append(AppStats.getMmpQuery());
	setUrl(sb.toString());
    }

    @Override
    public final void onResult(Exception error, byte[] data) {
	// A runtime that is not initialized also falls through to session.onError, so error can be
	// null here even though data arrived.
	if (error == null && data != null && AgentRuntime.isInitialized()) {
	    String ans = new String(data);
	    if (ans.contains("Ok=1")) {
		session.updateSession(ans);
		session.onAuthorized(cookie);
	    } else {
		session.logout();
	    }
	} else {
	    session.onError(error);
	}
    }

}
