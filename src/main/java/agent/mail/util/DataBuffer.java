package agent.mail.util;

import agent.mail.networking.ClientConnection;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Growable byte buffer with a read position: bytes are appended at the end and consumed from the front.
 * Integers are big-endian unless the name ends in LE. "LPS" strings carry a 32-bit length before their bytes.
 */
public class DataBuffer {

	private static final byte[] EMPTY = new byte[0];

	private byte[] data;
	private int offset;
	private int limit;

	public DataBuffer() {
		this(64);
	}

	public DataBuffer(int capacity) {
		data = capacity > 0 ? BufferPool.obtain(capacity) : EMPTY;
	}

	/** A copy of the unread bytes of another buffer. */
	public DataBuffer(DataBuffer source) {
		this(source.available());
		write(source.data, source.offset, source.available());
	}

	// ---------------------------------------------------------------- state

	public final int available() {
		return limit - offset;
	}

	public final void reset() {
		offset = 0;
		limit = 0;
	}

	/** Gives the storage back to the pool; the buffer stays usable. */
	public final void recycle() {
		byte[] old = data;
		data = EMPTY;
		reset();
		BufferPool.release(old);
	}

	public final byte[] getData() {
		return data;
	}

	public final int getOffset() {
		return offset;
	}

	/** Copy of the unread bytes. */
	public final byte[] toByteArray() {
		byte[] result = new byte[available()];
		System.arraycopy(data, offset, result, 0, result.length);
		return result;
	}

	/** Replaces the content with the first length bytes of the array. */
	public final void load(byte[] bytes, int length) {
		reset();
		write(bytes, 0, length);
	}

	private void ensure(int count) throws IOException {
		if (available() < count) {
			throw new EOFException();
		}
	}

	private void grow(int count) {
		if (limit + count <= data.length) {
			return;
		}
		int unread = available();
		if (unread + count <= data.length) {
			System.arraycopy(data, offset, data, 0, unread);
		} else {
			byte[] bigger = BufferPool.obtain(Math.max(2 * data.length, unread + count));
			System.arraycopy(data, offset, bigger, 0, unread);
			BufferPool.release(data);
			data = bigger;
		}
		offset = 0;
		limit = unread;
	}

	// ---------------------------------------------------------------- peeking

	public final int peekByte(int index) throws IOException {
		ensure(index + 1);
		return data[offset + index] & 0xff;
	}

	public final int shortAt(int index) throws IOException {
		return (peekByte(index) << 8) | peekByte(index + 1);
	}

	public final int intAt(int index) throws IOException {
		return (shortAt(index) << 16) | shortAt(index + 2);
	}

	// ---------------------------------------------------------------- reading

	public final void skip(int count) throws IOException {
		ensure(count);
		offset += count;
	}

	public final void read(byte[] target, int from, int count) throws IOException {
		ensure(count);
		System.arraycopy(data, offset, target, from, count);
		offset += count;
	}

	public final void readFully(byte[] target) throws IOException {
		read(target, 0, target.length);
	}

	public final byte[] readBytes(int count) throws IOException {
		byte[] result = new byte[count];
		read(result, 0, count);
		return result;
	}

	public final int readByte() throws IOException {
		ensure(1);
		return data[offset++] & 0xff;
	}

	public final int readShort() throws IOException {
		return (readByte() << 8) | readByte();
	}

	public final int readShortLE() throws IOException {
		return readByte() | (readByte() << 8);
	}

	public final int readInt() throws IOException {
		return (readShort() << 16) | readShort();
	}

	public final int readIntLE() throws IOException {
		return readShortLE() | (readShortLE() << 16);
	}

	public final long readLong() throws IOException {
		return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
	}

	/** Local date and time as little-endian year, then month, day, hour and minute bytes. */
	public final long readTimestampLE() throws IOException {
		int year = readShortLE();
		int month = readByte();
		int day = readByte();
		int hour = readByte();
		int minute = readByte();
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute);
		return calendar.getTimeInMillis();
	}

	private String readText(int count, String charset) throws IOException {
		ensure(count);
		String result = decode(data, offset, count, charset);
		offset += count;
		return result;
	}

	/** count bytes of UTF-8. */
	public final String readString(int count) throws IOException {
		return readText(count, "UTF-8");
	}

	/** count bytes of UTF-16BE. */
	public final String readUcs2(int count) throws IOException {
		return readText(count, "UTF-16BE");
	}

	/** LPS in UTF-8. */
	public final String readString() throws IOException {
		return readString(readInt());
	}

	/** LPS in windows-1251. */
	public final String readAnsiString() throws IOException {
		return readText(readInt(), "windows-1251");
	}

	/** LPS with one char a byte. */
	public final String readRawString() throws IOException {
		return readText(readInt(), "ISO-8859-1");
	}

	/** LPS in UTF-16LE. */
	public final String readUnicodeString() throws IOException {
		return readText(readInt(), "UTF-16LE");
	}

	public final String readUnicodeStringOrDefault(String fallback) throws IOException {
		String text = readUnicodeString();
		return text.length() == 0 ? fallback : text;
	}

	/** A little-endian 16-bit length that counts a closing NUL, the text, then the NUL. */
	public final String readSizedText() throws IOException {
		int length = readShortLE();
		if (length == 0) {
			return "";
		}
		String text = readString(length - 1);
		skip(1);
		return text;
	}

	/** Everything unread, one char a byte. */
	public final String readToEnd() throws IOException {
		return readText(available(), "ISO-8859-1");
	}

	// ---------------------------------------------------------------- writing

	public final void write(byte[] bytes, int from, int count) {
		grow(count);
		System.arraycopy(bytes, from, data, limit, count);
		limit += count;
	}

	public final void writeBytes(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	public final void writeZeros(int count) {
		grow(count);
		java.util.Arrays.fill(data, limit, limit + count, (byte) 0);
		limit += count;
	}

	public final void writeByte(int value) {
		grow(1);
		data[limit++] = (byte) value;
	}

	public final void writeShort(int value) {
		writeByte(value >> 8);
		writeByte(value);
	}

	public final void writeShortLE(int value) {
		writeByte(value);
		writeByte(value >> 8);
	}

	public final void writeInt(int value) {
		writeShort(value >> 16);
		writeShort(value);
	}

	public final void writeIntLE(int value) {
		writeShortLE(value);
		writeShortLE(value >> 16);
	}

	public final void writeLong(long value) {
		writeInt((int) (value >> 32));
		writeInt((int) value);
	}

	/** Appends the unread bytes of another buffer; null appends nothing. */
	public final void writeBuffer(DataBuffer other) {
		if (other != null) {
			write(other.data, other.offset, other.available());
		}
	}

	/** Moves count bytes from the front of another buffer to the end of this one. */
	public final void transferFrom(DataBuffer source, int count) throws IOException {
		source.ensure(count);
		write(source.data, source.offset, count);
		source.offset += count;
	}

	/** A 32-bit length, then the other buffer. */
	public final void writeNested(DataBuffer other) {
		writeInt(other.available());
		writeBuffer(other);
	}

	/** A 16-bit length, then the other buffer. */
	public final void writeSized(DataBuffer other) {
		writeShort(other == null ? 0 : other.available());
		writeBuffer(other);
	}

	/** A TLV: 16-bit type, 16-bit length, value. */
	public final void writeTlv(int type, DataBuffer value) {
		writeShort(type);
		writeSized(value);
	}

	public final void writeUtf8(String text) {
		writeBytes(encode(text, "UTF-8"));
	}

	public final void writeUcs2(String text) {
		writeBytes(encode(text, "UTF-16BE"));
	}

	public final void writeSizedUtf8(String text) {
		byte[] bytes = encode(text, "UTF-8");
		writeShort(bytes.length);
		writeBytes(bytes);
	}

	private void writeLps(String text, String charset) {
		byte[] bytes = encode(text, charset);
		writeInt(bytes.length);
		writeBytes(bytes);
	}

	/** LPS in UTF-8; null writes an empty one. */
	public final void writeString(String text) {
		writeLps(text, "UTF-8");
	}

	/** LPS in UTF-16LE; null writes an empty one. */
	public final void writeUnicodeString(String text) {
		writeLps(text, "UTF-16LE");
	}

	/** A 32-bit count, then each string as an LPS; null writes a count of 0. */
	public final void writeStringList(String[] items) {
		writeInt(items == null ? 0 : items.length);
		if (items != null) {
			for (String item : items) {
				writeString(item);
			}
		}
	}

	/** Hands the unread bytes to a connection, if there is one, and consumes them. */
	public final void sendTo(ClientConnection connection) {
		if (connection != null) {
			connection.write(data, offset, available());
		}
		reset();
	}

	private static byte[] encode(String text, String charset) {
		if (text == null) {
			return EMPTY;
		}
		try {
			return text.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	private static String decode(byte[] bytes, int from, int count, String charset) {
		try {
			return new String(bytes, from, count, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, from, count);
		}
	}
}
