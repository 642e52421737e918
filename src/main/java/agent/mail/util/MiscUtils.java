/*
 * Static helpers shared across the app: colon-separated parsing, phone filtering, Windows-1251
 * conversion, hex coding, byte comparison, modified UTF-8, a lazily seeded random source and
 * lazily decoded key bytes. The JSON getters turn any lookup failure into a default value instead
 * of an exception. The view helpers swap two views, optionally inserting a progress placeholder.
 * formatPlural picks one of three plural resources by the number's last digits.
 */
package agent.mail.util;

import agent.mail.AgentRuntime;
import agent.mail.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MiscUtils {

	public static String beforeColon(String str) {
		int i = str.indexOf(':');
		// A missing colon, or one at index 0, is rejected, e.g. "host:80" gives "host" and ":80"
		// throws.
		if (i <= 0) {
			throw new IllegalArgumentException();
		}
		return str.substring(0, i);
	}

	public static int numberAfterColon(String str) {
		int i = str.indexOf(':');
		if (i <= 0) {
			throw new IllegalArgumentException();
		}
		// Takes everything after the first colon, so "host:80" gives 80, and a non-numeric tail
		// throws NumberFormatException.
		return Integer.parseInt(str.substring(i + 1));
	}

	/**
	 * Leaves phone-number only
	 */
	public static final String filterPhone(String phone) {
		StringBuilder s = new StringBuilder();
		if (phone != null) {
			for (int i = 0; i < phone.length(); i++) {
				char ch = phone.charAt(i);
				// Keeps digits, '+', and commas only after something was kept, e.g. ",+7 (12) 3,4"
				// becomes "+7123,4"; null input gives an empty string.
				if ((ch == ',' && s.length() > 0) ||
						(ch >= '0' && ch <= '9') ||
						ch == '+') {
					s.append(ch);
				}
			}
		}
		return s.toString();
	}

	/**
	 * Decodes a Windows-1251 byte to a char
	 */
	public static final char byteToCyrillic(int value) {
        // Only the low 8 bits count: 192-255 map to U+0410-U+044F (e.g. 192 gives 1040), 168 and
        // 184 map to 1025 and 1105, and every other value keeps its code.
        int value2 = value & 0xff;
		char result;
        if (value2 >= 192) {
            result = (char) (value2 + 848);
        } else if (value2 == 168) {
            result = 1025;
        } else if (value2 == 184) {
            result = 1105;
        } else {
            result = (char) value2;
        }
		return result;
	}

	public static final String toCyrillicString(String str) {
		final StringBuilder builder = new StringBuilder();
		final int chars = str.length();
		for (int i = 0; i < chars; i++) {
			// Each char is taken as one raw byte, so this re-decodes a string whose chars hold
			// Windows-1251 bytes.
			builder.append(byteToCyrillic(str.charAt(i)));
		}
		return builder.toString();
	}

	public static final String stripCarriageReturns(String str) {
		final StringBuilder builder = new StringBuilder();
		final int chars = str.length();
		for (int i = 0; i < chars; i++) {
			char ch = str.charAt(i);
			if (ch != '\r') {
				builder.append(ch);
			}
		}
		return builder.toString();
	}

	public static final byte cyrillicToByte(char ch) {
		int charCode = ch;
		// Inverse of byteToCyrillic: 1040-1103 drop by 848 to 192-255, 1025 and 1105 become 168
		// and 184, and any other char is cut to its low 8 bits, e.g. 1103 gives 255, stored as
		// byte -1.
		if (charCode >= 1040 && charCode <= 1103) {
			charCode -= 848;
		} else if (charCode == 1025) {
			charCode = 168;
		} else if (charCode == 1105) {
			charCode = 184;
		}
		return (byte) charCode;
	}

	public static final ByteSlice encodeCyrillic(String str) {
		ByteSlice bytes = new ByteSlice(str);
		for (int i = 0; i < str.length(); i++) {
			byte b = cyrillicToByte(str.charAt(i));
			bytes.data[bytes.offset + i] = b;
		}
		return bytes;
	}

	/**
	 * Converts 8-bit array to hex-string
	 */
	public static String toHex(byte[] bytes) {
		final StringBuilder strBuilder = new StringBuilder();
		int length = bytes.length;
		for (int i = 0; i < length; i++) {
			int value = bytes[i] & 0xff;
			// Pads values below 16 with a '0' so every byte yields two lowercase digits, e.g. 10
			// gives "0a" and -1 gives "ff".
			if ((value & 0xf0) == 0) {
				strBuilder.append('0');
			}
			strBuilder.append(Integer.toHexString(value));
		}
		return strBuilder.toString();
	}

	/**
	 * Converts hex-string to 8-bit array
	 */
	public static byte[] fromHex(String str) {
		int length = str.length();
		// Each byte needs two digits, e.g. "0aff" gives {10, -1}, and a non-hex pair throws
		// NumberFormatException.
		if (length % 2 != 0) {
			throw new IllegalArgumentException();
		}
		byte[] output = new byte[str.length() / 2];
		for (int i = 0; i < length; i += 2) {
			output[i / 2] = (byte) Integer.parseInt(str.substring(i, i + 2), 16);
		}
		return output;
	}

	public static final boolean bytesEqual(byte[] a, byte[] b) {
		boolean result = false;
        if (a.length == b.length) {
            int length = a.length;
            // Compares from the last index down; arrays of different length are unequal and two
            // empty arrays are equal.
            do {
                length--;
                if (length < 0) {
                    return true;
                }
            } while (a[length] == b[length]);
        }
		return result;
	}

	public static byte[] toModifiedUtf8(String s) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// writeUTF puts a 2-byte length prefix before the modified UTF-8 bytes and throws when
			// the encoding exceeds 65535 bytes, which surfaces here as a RuntimeException.
			dos.writeUTF(s);
			return baos.toByteArray();
		} catch (Throwable th) {
			th.printStackTrace();
			throw new RuntimeException();
		}
	}

	private static Random random = null;

	public static int nextRandomInt() {
		if (random == null) {
			// Created on first use, seeded with the current time XORed with the calling thread's
			// hash code.
			random = new Random(System.currentTimeMillis() ^ Thread.currentThread().hashCode());
		}
		return random.nextInt();
	}

	/**
	 * Filled by the getters below, each of which decodes its hex constant only while its field is
	 * null and returns the cached array itself, so changes to it are seen by every later caller.
	 */
	public static byte[] keyOne;
	public static byte[] keyTwo;
	public static byte[] keyThree;
	public static byte[] keyFour;
	public static byte[] keyFive;
	public static byte[] keySix;

	public static final byte[] getKeyOne() {
		if (keyOne == null) {
			keyOne = MiscUtils.fromHex("YOUR_KEY_ONE_HEX");
		}
		return keyOne;
	}

	public static final byte[] getKeyTwo() {
		if (keyTwo == null) {
			keyTwo = MiscUtils.fromHex("YOUR_KEY_TWO_HEX");
		}
		return keyTwo;
	}

	public static final byte[] getKeyThree() {
		if (keyThree == null) {
			keyThree = MiscUtils.fromHex("YOUR_KEY_THREE_HEX");
		}
		return keyThree;
	}

	public static final byte[] getKeyFour() {
		if (keyFour == null) {
			keyFour = MiscUtils.fromHex("YOUR_KEY_FOUR_HEX");
		}
		return keyFour;
	}

	public static final byte[] getKeyFive() {
		if (keyFive == null) {
			keyFive = MiscUtils.fromHex("YOUR_KEY_FIVE_HEX");
		}
		return keyFive;
	}

	public static final byte[] getKeySix() {
		if (keySix == null) {
			keySix = MiscUtils.fromHex("YOUR_KEY_SIX_HEX");
		}
		return keySix;
	}

	/**
	 * These getters return null or 0 whenever the lookup throws, so callers cannot tell a stored 0
	 * from a missing or mistyped key.
	 */
	public static final JSONArray getJsonArray(JSONObject json, String key) {
		try {
			return json.getJSONArray(key);
		} catch (Throwable ignored) {}
		return null;
	}

	public static final int getJsonInt(JSONObject json, String key) {
		try {
			return json.getInt(key);
		} catch (Throwable ignored) {}
		return 0;
	}

	public static final long getJsonLong(JSONObject json, String key) {
		try {
			return json.getLong(key);
		} catch (Throwable ignored) {}
		return 0;
	}

	public static final String getJsonString(JSONObject json, String key) {
		try {
			return json.getString(key);
		} catch (Exception ignored) {}
		return null;
	}

	public static final int getArrayInt(JSONArray json, int key) {
		try {
			return json.getInt(key);
		} catch (Exception ignored) {}
		return 0;
	}

	public static final long getArrayLong(JSONArray json, int key, long def) {
		try {
			return json.getLong(key);
		} catch (Exception ignored) {}
		return def;
	}

	public static final String getArrayString(JSONArray json, int key, String def) {
		try {
			// Only JSONException is caught here, unlike the getters above.
			return json.getString(key);
		} catch (JSONException e) {}
		return def;
	}

	public static final boolean isInteger(String s) {
		try {
			// Overflowing or null input gives false, e.g. "3000000000" and null both make parseInt
			// throw.
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {}
		return false;
	}

	public static final String stripIcqSuffix(String user) {
		final int i = user.indexOf("@uin.icq");
		return i > 0 ? user.substring(0, i) : user;
	}

	public static final void crossFade(Context context, View srcView, View dstView, boolean useSource, boolean animate) {
		// useSource hides srcView with GONE and shows dstView; otherwise srcView is shown and
		// dstView made INVISIBLE, keeping its space. Without animate, running animations are
		// cleared so the switch is immediate.
		if (useSource) {
			if (animate) {
				srcView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
				dstView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
			} else {
				srcView.clearAnimation();
				dstView.clearAnimation();
			}
			srcView.setVisibility(View.GONE);
			dstView.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				srcView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
				dstView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
			} else {
				srcView.clearAnimation();
				dstView.clearAnimation();
			}
			srcView.setVisibility(View.VISIBLE);
			dstView.setVisibility(View.INVISIBLE);
		}
	}

	public static final View crossFadeWithProgress(Context context, View srcView, View dstView, boolean useSource, boolean animate, int theme) {
		View result = null;
		// Removes srcView from its parent and returns it, so a progress view returned by the other
		// branch can be passed back here to take it out.
		if (useSource && srcView != null && dstView != null) {
			if (animate) {
				srcView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
				dstView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
			} else {
				srcView.clearAnimation();
				dstView.clearAnimation();
			}
			srcView.setVisibility(View.GONE);
			ViewParent parent = srcView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(srcView);
			}
			dstView.setVisibility(View.VISIBLE);
			result = srcView;
		} else {
			// Inserts a progress view at dstView's index with dstView's layout params, so it takes
			// the same place while dstView is INVISIBLE; returns null if dstView's parent is not a
			// ViewGroup.
			ViewParent parent = dstView.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) parent;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				int progressViewLayout = R.layout.content_view_progress_bar;
				if (theme == 1) {
					progressViewLayout = R.layout.content_view_progress_bar_dark_theme;
				}
				View srcViewProgress = inflater.inflate(progressViewLayout, group, false);
				srcViewProgress.setLayoutParams(dstView.getLayoutParams());
				group.addView(srcViewProgress, group.indexOfChild(dstView));
				if (animate) {
					srcViewProgress.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
					dstView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
				} else {
					srcViewProgress.clearAnimation();
					dstView.clearAnimation();
				}
				srcViewProgress.setVisibility(View.VISIBLE);
				dstView.setVisibility(View.INVISIBLE);
				result = srcViewProgress;
			}
		}
		return result;
	}

	public static String formatPlural(int number, int onePlural, int countPlural, int manyPlural) {
		String result;
		int preLastDigit = number % 100;
		int lastDigit = preLastDigit % 10;
		int i = preLastDigit - lastDigit;
		int resId = manyPlural;
		// Chooses by the last two digits: 1, 21 and 101 use onePlural; 2-4 and 22-24 use
		// countPlural; 0, 5-20 and 25-30 use manyPlural; negative numbers fall to manyPlural.
		if (i != 10) {
			if (lastDigit == 1) {
				resId = onePlural;
			} else if (lastDigit > 1 && lastDigit < 5) {
				resId = countPlural;
			}
		}
		result = AgentRuntime.appContext.getString(resId);
		final String str = "%d %s";
		// With "%d %s" the number comes first, e.g. 5 gives "5 " followed by the manyPlural text.
		final int posNumber = str.indexOf("%d");
        if (posNumber == -1) {
            result = String.format(str, result);
        } else if (posNumber < str.indexOf("%s")) {
            result = String.format(str, Integer.valueOf(number), result);
        } else {
            result = String.format(str, result, Integer.valueOf(number));
        }
		return result;
	}

	public static List mapList(List items, Mapper m) {
		// Output keeps the input order, with one mapped element per item.
		ArrayList list = new ArrayList(items.size());
		for (Object item : items) {
			list.add(m.map(item));
		}
		return list;
	}

}
