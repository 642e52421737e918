/*
 * Parses attribute text such as href='a b' id=c into NameValue pairs that getValue looks up
 * case-insensitively, with the first match winning.
 */
package agent.mail.util;

import java.util.ArrayList;

public class ParameterParser {

	public ArrayList pairs = new ArrayList();

	/**
	 * Consumes the passed slice in place, so parseAttributes leaves tag.value advanced. Parsing
	 * stops at a missing '=', an empty value or an unclosed quote, and the pairs found so far are
	 * kept.
	 */
	public final void parse(ByteSlice data) {
		while (true) {
			if (data.length <= 0) {
				return;
			}
			data.skipWhitespace();
			int nameEnds = data.indexOf('=');
			if (nameEnds < 0) {
				return;
			}
			NameValue pair = new NameValue();
			// The name is taken verbatim up to '=', so "a =b" yields the name "a " with its space.
			pair.name = data.slice(0, nameEnds);
			data.assign(data.tail(nameEnds + 1));
			data.skipWhitespace();
			if (data.length == 0) {
				return;
			}
			int valueEnds = 0;
			if (data.charAt(0) == '\'') {
				data.assign(data.tail(1));
				valueEnds = data.indexOf('\'');
			} else if (data.charAt(0) == '"') {
				data.assign(data.tail(1));
				valueEnds = data.indexOf('"');
			} else {
				for (int c = 0; c < data.length; c++) {
					if (Character.isWhitespace(data.charAt(c))) {
						break;
					}
					valueEnds++;
				}
			}
			if (valueEnds < 0) {
				return;
			}
			pair.value = data.slice(0, valueEnds);
			pairs.add(pair);
			// Skips the closing quote or the whitespace after the value; for an unquoted value at
			// the end, e.g. "id=c", length becomes -1 and the next pass returns.
			data.assign(data.tail(valueEnds + 1));
		}
	}

	public final String getValue(String key) {
		for (NameValue pair : (ArrayList<NameValue>) pairs) {
			if (key.compareToIgnoreCase(pair.name.toString()) == 0) {
				return pair.value.toString();
			}
		}
		return null;
	}
}
