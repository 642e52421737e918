/*
 * The single event object that HtmlParser refills for each text run or tag; setting eof makes
 * feed() stop.
 */
package agent.mail.util;

public class ParseEvent {

	// type: 0 tag start, 1 tag end, 2 text, 4 broken tag
	public int type, position;
	public ByteSlice text = new ByteSlice();
	public HtmlTag tag = new HtmlTag();
	public boolean eof = false;

	ParseEvent() {
		eof = false;
	}

	/**
	 * Self-closing tags arrive as type 1 with bit 1 set, so they count as complete too.
	 */
	public final boolean isComplete() {
		return type == 0 || (type == 1 && tag.isSelfClosing());
	}

	public final ParameterParser parseAttributes() {
		ParameterParser p = new ParameterParser();
		p.parse(tag.value);
		return p;
	}

}
