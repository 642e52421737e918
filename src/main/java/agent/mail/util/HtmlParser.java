/*
 * Splits each chunk fed to feed() at '<' and '>' into text runs, start tags, end tags and broken
 * tags, all reported through one reused ParseEvent. A tag cut off at the end of a chunk is held in
 * partial until a later chunk closes it. Offset counts the bytes of earlier chunks, so event
 * positions are absolute. A handler can set the event's eof flag to stop work on the current
 * chunk.
 */
package agent.mail.util;

public abstract class HtmlParser {

	/**
	 * Incremental HTML tokenizer: feed() consumes chunks of data and
	 * reports text and tag events through onEvent().
	 */

	ByteSlice input = new ByteSlice(),
			partial = new ByteSlice();
	int pos = 0, tagStart = 0, spare = 0;
	protected int offset = 0;
	/**
	 * The same instance is passed for every event, and its slices may point into the caller's
	 * buffer, so handlers must copy anything they keep.
	 */
	ParseEvent state = new ParseEvent();

	public HtmlParser() {
		offset = 0;
	}

	public abstract void onEvent(ParseEvent item);

	public final void feed(ByteSlice buff) {
		final int orgLength = buff.length;
		input.assign(buff);
		// A partial tag is kept only if it ends exactly where this chunk begins, i.e. it ran to
		// the end of the previous chunk.
		if (offset != tagStart + partial.length) {
			// Cancelling partial entity
			partial = new ByteSlice();
		}
		pos = 0;
		int tagEnd;
		// E.g. feeding "ab<b>c" at offset 0 emits text "ab" at 0, tag "<b>" at 2 and text "c" at
		// 5.
		do {
			if (partial.length == 0) {
				// Finding text
				tagEnd = input.indexOf('<');
				if (tagEnd < 0) {
					emitText(-1);
				} else {
					if (tagEnd > 0) {
						emitText(tagEnd - 1);
					}
					pos += tagEnd;
					tagStart = offset + pos;
				}
				if (tagEnd < 0) {
					break;
				}
			}
			if (state.eof) {
				break;
			}
			tagEnd = input.indexOf('>');
			if (tagEnd < 0) {
				// append copies the bytes, so the pending tag survives reuse of the caller's
				// buffer.
				partial.append(input);
			} else {
				ByteSlice slice = input.slice(0, tagEnd + 1);
				input.assign(input.tail(tagEnd + 1));
				if (partial.length > 0) {
					partial.append(slice);
					parseTag(partial, tagStart);
					partial.clear();
				} else {
					parseTag(slice, offset + pos);
				}
				pos += tagEnd + 1;
			}
		} while (tagEnd >= 0 && !state.eof);
		offset += orgLength;
	}

	private void parseTag(ByteSlice data, int position) {
		int len;
		boolean valid = true;
		// Assigned before data is narrowed below; assign copies the fields, so the event text
		// keeps the whole "<...>" range.
		state.text.assign(data);
		state.position = position;
		state.tag.flags = 0;
		if (data.length < 3) {
			valid = false;
		} else if (data.charAt(0) != '<' || data.charAt(data.length - 1) != '>') {
			valid = false;
		} else {
			data.assign(data.slice(1, data.length - 2));
			if (data.charAt(0) == '/') {
				// ending tag
				state.tag.flags |= 1;
				data.assign(data.tail(1));
			}
			if (data.length == 0) {
				valid = false;
			} else {
				if (data.charAt(data.length - 1) == '/') {
					// ending and self-closing
					state.tag.flags |= 3;
					data.assign(data.slice(0, data.length - 1));
					valid = data.length > 0;
				}
				len = 0;
				int chars = 0;
				while (true) {
					if (len >= data.length) {
						break;
					}
					char ch = data.charAt(len);
					if (!Character.isWhitespace(ch)) {
						chars++;
					}
					if (Character.isWhitespace(ch) || len == data.length - 1) {
						if (chars == 0) {
							valid = false;
							break;
						} else {
							// The name is the leading non-whitespace run, e.g. "a href=x" gives
							// name "a" and value "href=x", while leading whitespace as in "< a>"
							// marks the tag broken.
							state.tag.name.assign(data.slice(0, chars));
							if (len < data.length - 1) {
								state.tag.value = data.tail(len + 1);
							} else {
								state.tag.value = new ByteSlice();
							}
							break;
						}
					} else {
						len++;
					}
				}
			}
		}
		if (!valid) {
			// broken tag
			state.type = 4;
		} else {
			if ((state.tag.flags & 1) > 0) {
				// tag end
				state.type = 1;
			} else {
				// tag start
				state.type = 0;
			}
		}
		emit();
	}

	private void emitText(int endPos) {
		// text
		state.type = 2;
		state.position = pos + offset;
		if (endPos < 0) {
			state.text.assign(input);
		} else {
			state.text.assign(input.slice(0, endPos + 1));
		}
		if (endPos > -1) {
			input.assign(input.tail(endPos + 1));
		}
		emit();
	}

	private void emit() {
		onEvent(state);
	}

	public static String textOf(ByteSlice buff) {
		return buff == null ? null : buff.toPlainText();
	}

	public static String textOf(String text) {
		return text == null ? null : new ByteSlice(text.getBytes()).toPlainText();
	}

}
