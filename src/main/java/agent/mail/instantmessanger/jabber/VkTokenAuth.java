/*
 * Background task that logs in to the VK API in two requests: it first gets a token using a fresh
 * nonce, then sends a double MD5 digest of the credentials, nonce and token to get a session id.
 * The outcome goes into the callback, with firstArg set to the id and secondArg pointing back to
 * this task for its tokenFailed flag.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.CallbackTask;
import agent.mail.util.DataBuffer;
import agent.mail.util.Md5;
import agent.mail.util.MiscUtils;
import agent.mail.util.TaskCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class VkTokenAuth extends CallbackTask {
	
	String nonce;

	String login;
	
	String password;
	
	/**
	 * Stays true unless the token request returns a value, so a failure in the later session
	 * request leaves it false.
	 */
	public boolean tokenFailed = true;

	public VkTokenAuth(String new_login, String new_password, TaskCallback retrieve) {
		super(retrieve);
		login = new_login;
		password = new_password;
		// Lets the callback read tokenFailed after the task has finished.
		retrieve.secondArg = this;
	}
	
	public static String generateNonce() {
		Random r = new Random(System.currentTimeMillis());
		DataBuffer nonceSource = new DataBuffer();
		nonceSource.writeInt(r.nextInt());
		nonceSource.writeLong(System.currentTimeMillis());
		// A 4-byte random int and an 8-byte time are hashed; MD5 gives 32 hex characters, cut to
		// the first 16.
		String hexNonce = MiscUtils.toHex(Md5.digest(nonceSource.getData(), nonceSource.available()));
		if (hexNonce.length() > 16)
			return hexNonce.substring(0, 16);
		else
			return hexNonce;
	}

	// Encodes a value for use as a URL query parameter
	private static String encodeParam(String value) {
		// null passes through unchanged, and if UTF-8 is unsupported the raw value is returned.
		if (value == null)
			return value;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public final void work(TaskCallback retrieve) {
		nonce = generateNonce();
		String baseUrl = "http://api.vkontakte.ru/api.php?api_id=YOUR_APP_ID&method=auth.getTokenSecure&nonce=" + nonce;
		String result = HttpDownloader.extractField(baseUrl, "token");
		if (result != null) {
			tokenFailed = false;
			// First digest input is the login, then ":vk.com:", then the encoded password, joined
			// into one buffer.
			ByteSlice s0 = MiscUtils.encodeCyrillic(password);
			ByteSlice s1 = new ByteSlice(login);
			byte[] suf = ":vk.com:".getBytes();
			byte[] baseBytes = new byte[s1.length + suf.length];
			System.arraycopy(s1.data, s1.offset, baseBytes, 0, s1.length);
			System.arraycopy(suf, 0, baseBytes, s1.length, suf.length);
			s1.data = baseBytes;
			s1.offset = 0;
			s1.length = s1.data.length;
			ByteSlice s2 = s1.append(s0);
			String h1 = MiscUtils.toHex(Md5.digest(s2.data, s2.length));
			// Second digest hashes "secret:nonce:token:h1" with the same nonce that was sent in
			// the token request.
			baseBytes = ("YOUR_APP_SECRET:" + nonce + ":" + result + ":" + h1).getBytes();
			String h2 = MiscUtils.toHex(Md5.digest(baseBytes, baseBytes.length));
			baseUrl = "http://api.vkontakte.ru/api.php?api_id=YOUR_APP_ID&method=auth.getSessionSecure&nonce=" + nonce + "&login=" + encodeParam(login) + "&digest=" + h2;
			result = HttpDownloader.extractField(baseUrl, "id");
			// If no id is found, firstArg is left untouched.
			if (result != null)
				retrieve.firstArg = "id" + result;
		}
	}
}
