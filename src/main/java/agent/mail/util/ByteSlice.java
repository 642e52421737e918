/*
 * Views returned by tail and slice point into the same array and are made without copying or
 * bounds checks. By contrast, append and clear swap in a fresh array, so they detach this slice
 * from views taken earlier.
 */
package agent.mail.util;

import android.text.Html;

/**
 * Represents a sub-array on byte[] array. Avoids any excess copying of
 * underlying data.
 */
public class ByteSlice {

	public byte[] data;
	public int offset, length;

	public ByteSlice() {
		clear();
	}

	public ByteSlice(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	public ByteSlice(byte[] buff) {
		data = buff;
		offset = 0;
		length = buff.length;
	}

	public ByteSlice(String text) {
		data = text.getBytes();
		offset = 0;
		length = data.length;
	}

	/**
	 * Casts a signed byte straight to char, so bytes 0x80 and above become chars from U+FF80 up,
	 * not Latin-1.
	 */
	final char charAt(int i) {
		return (char) data[offset + i];
	}

	public final void assign(ByteSlice other) {
		data = other.data;
		offset = other.offset;
		length = other.length;
	}

	public final ByteSlice tail(int start) {
		return new ByteSlice(data, offset + start, length - start);
	}

	public final ByteSlice slice(int off, int len) {
		return new ByteSlice(data, offset + off, len);
	}

	public final void clear() {
		data = new byte[0];
		offset = 0;
		length = 0;
	}

	public final void skipWhitespace() {
		while (length > 0 && Character.isWhitespace(charAt(0))) {
			assign(tail(1));
		}
	}

	/**
	 * Returns the index relative to offset, e.g. 'c' in a view "abc" starting at array index 5
	 * gives 2, not 7.
	 */
	public final int indexOf(char b) {
		for (int i = offset; i < offset + length; i++) {
			if (data[i] == b) {
				return i - offset;
			}
		}
		return -1;
	}

	/**
	 * Copies both ranges into a new array, so this slice stops sharing storage with views taken
	 * before the call.
	 */
	public final ByteSlice append(ByteSlice other) {
		byte[] dst = new byte[length + other.length];
		System.arraycopy(data, offset, dst, 0, length);
		System.arraycopy(other.data, other.offset, dst, length, other.length);
		data = dst;
		offset = 0;
		length = data.length;
		return this;
	}

	@Override
	public final String toString() {
		return new String(data, offset, length);
	}

	public final boolean sameContent(ByteSlice other) {
		if (!(length != other.length)) {
			for (int pos = length - 1; pos >= 0; pos--) {
				if (charAt(pos) != other.charAt(pos)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public final String toPlainText() {
		return Html.fromHtml(toString()).toString();
	}
}
