/*
 * Name and attribute text of one parsed tag, with flags set by HtmlParser.
 */
package agent.mail.util;

public class HtmlTag {

	public ByteSlice name, value;
	// bit 0: ending tag, bit 1: self-closing
	public int flags;

	public HtmlTag() {
		name = new ByteSlice();
		value = new ByteSlice();
	}

	public final boolean isSelfClosing() {
		return (flags & 2) > 0;
	}

}
