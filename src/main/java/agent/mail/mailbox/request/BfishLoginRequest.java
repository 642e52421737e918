/*
 * Asks the bfish endpoint for an encrypted token and password tied to the login, decrypts both
 * locally, and passes the recovered password to the session. The token part is decrypted with a
 * 56-byte key built from the login, and the password part with a key derived by MD5 from that
 * token and the session token. A reply without a usable separator, or with a token of -1,
 * disconnects the session.
 */
package agent.mail.mailbox.request;

import agent.mail.AgentRuntime;
import agent.mail.AppStats;
import agent.mail.R;
import agent.mail.mailbox.crypto.Blowfish;
import agent.mail.util.Md5;
import agent.mail.util.MiscUtils;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

public class BfishLoginRequest extends BaseRequest {

    private AuthSession session;

    public BfishLoginRequest(AuthSession session, MailRequestListener producer) {
	super(producer);
	this.session = session;
	String login = session.getLogin();
	StringBuilder sb = new StringBuilder();
	sb.append("https://").append("aj-token.service.example:2041");
	sb.append("/cgi-bin/bfish?login=").
		append(Blowfish.encrypt("BLOWFISH_KEY", login)).
		append("&mp=android&ver=").
		append(URLEncoder.encode(producer.getContext().getResources().getString(R.string.app_version))).
		append(AppStats.getMmpQuery());
	setUrl(sb.toString());
    }

    @Override
    public final void onResult(Exception error, byte[] data) {
	if (error != null || data == null) {
	    session.onError(error);
	} else {
	    // answer is "<hex token>&<hex password>"
	    String ans = new String(data);
	    int sep = ans.indexOf('&');
	    // Both a missing '&' (-1) and an empty token part (separator at index 0) disconnect.
	    if (sep <= 0) {
		session.disconnect();
	    } else {
		String encryptedToken = ans.substring(0, sep);
		if (encryptedToken.equals("-1")) {
		    session.disconnect();
		} else {
		    ans = ans.substring(sep + 1);
		    // the key is the login repeated to fill 56 bytes
		    byte[] key = new byte[56];
		    byte[] el = session.getLogin().getBytes();
		    // Example: a 10-byte login gives ivc 5 and rem 6, so five full copies fill bytes 0 to
		    // 49 and the first 6 login bytes fill 50 to 55; a login of 56 bytes or more
		    // contributes only its first 56.
		    if (el.length < key.length) {
			int elen = el.length;
			int ivc = key.length / elen;
			int rem = key.length % elen;
			for (int j = 0; j < ivc; j++) {
			    System.arraycopy(el, 0, key, j * elen, elen);
			}
			if (rem > 0) {
			    System.arraycopy(el, 0, key, ivc * elen, rem);
			}
		    } else {
			System.arraycopy(el, 0, key, 0, key.length);
		    }
		    byte[] data0 = MiscUtils.fromHex(encryptedToken);
		    Blowfish.decryptBlocks(key, key.length, data0, data0.length);
		    int l = data0.length;
		    int i = 0;
		    // The decrypted block is zero-padded, so everything from the first zero byte on is
		    // dropped.
		    while (i < l && data0[i] != 0) {
			i++;
		    }
		    byte[] payload = new byte[i];
		    System.arraycopy(data0, 0, payload, 0, payload.length);
		    String userToken = new String(payload);
		    try {
			String passToken = Md5.digestHex(session.getToken());
			// Only the first half of the session token's hex digest is appended to the user token,
			// and the result is hashed twice in all; the bytes of the final hex string become the
			// password key.
			passToken = Md5.digestHex(userToken + passToken.substring(0, passToken.length() / 2));
			passToken = Md5.digestHex(passToken);
			payload = passToken.getBytes();
			byte[] ans0 = MiscUtils.fromHex(ans);
			Blowfish.decryptBlocks(
				payload, payload.length, ans0, ans0.length);
			int pl = 0;
			while (pl < ans0.length && ans0[pl] != 0) {
			    pl++;
			}
			String password = new String(ans0, 0, pl);
			// Without an application context the password is still decrypted but never submitted.
			if (AgentRuntime.appContext != null) {
			    session.submitPassword(password);
			}
		    } catch (RuntimeException e) {
			session.reportInternalError();
		    }
		}
	    }
	}
    }

}
