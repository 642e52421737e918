/*
 * Builds outgoing XML by appending strings: the constructor starts a tag, attribute calls extend
 * it, openChild ends the current start tag and pushes a nested one, text calls end it and add
 * content, and build closes the pushed tags in reverse order.
 */
package agent.mail.instantmessanger.jabber;

import android.text.TextUtils;

import java.util.Vector;

public class XmlBuilder implements XmlNames {

	Vector tags = new Vector();
	String xml = "";
	/**
	 * True once text follows the last start tag, whose '>' is then already written, so endOpenTag
	 * adds nothing more.
	 */
	boolean closed = false;

	public static final String element(int tagName, String content) {
		// For tag name n this gives <n>content</n>.
		return new XmlBuilder(tagName).endOpenTag(false) + content + new XmlBuilder(tagName, true).endOpenTag(false);
	}
	
	private XmlBuilder(String name, boolean close) {
		tags.add(name);
		xml += "<";
		if (close) {
			xml += "/";
		}
		xml += name;
	}

	public XmlBuilder(int tag) {
		this(tagNames[tag], false);
	}
	
	public XmlBuilder(int tag, boolean close) {
		this(tagNames[tag], close);
	}

	public final XmlBuilder indexedAttribute(int attr, String value) {
		return attribute(attributeNames[attr], value);
	}

	public final XmlBuilder attribute(String name, String value) {
		xml += " " + name + "='" + value + "'";
		return this;
	}

	public final String endOpenTag(boolean closeRightAway) {
		String str = null;
		if (closed) {
			str = xml;
		} else {
			if (closeRightAway) {
				xml += "/";
			}
			xml += ">";
			str = xml;
		}
		return str;
	}

	@Override
	public String toString() {
		return xml;
	}

	public final XmlBuilder openChild(String tag) {
		endOpenTag(false);
		tags.add(tag);
		xml += "<" + tag;
		closed = false;
		return this;
	}

	public final XmlBuilder openChild(int tag) {
		return openChild(tagNames[tag]);
	}

	public final XmlBuilder rawText(String data) {
		endOpenTag(false);
		closed = true;
		xml += data;
		return this;
	}

	public final XmlBuilder escapedText(String data) {
		endOpenTag(false);
		closed = true;
		xml += TextUtils.htmlEncode(data);
		return this;
	}

	public final String build() {
		if (!closed) {
			endOpenTag(true);
		}
		// Without text the innermost tag was self-closed as '/>', so its end tag is skipped: tags
		// A then B give <A ...><B .../></A>.
		for (int i = tags.size() - (closed ? 1 : 2); i >= 0; i--) {
			xml += "</" + (String) tags.get(i) + ">";
		}
		return xml;
	}
}
