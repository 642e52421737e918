package agent.mail.util;

import android.util.Base64;

/**
 * Base64 without line breaks, as the protocols carry it.
 */
public final class Base64Codec {

	private Base64Codec() {
	}

	public static String encode(byte[] data) {
		return encode(data, 0, data.length);
	}

	public static String encode(byte[] data, int offset, int length) {
		return Base64.encodeToString(data, offset, length, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
