/*
 * String tables for the XML parser: tag names, attribute names, attribute values and feature
 * names, each entry numbered from 1 in its comment.
 */
package agent.mail.instantmessanger.jabber;

public interface XmlNames {

		/**
		 * The position in the array is one less than the number in the comment, for example "iq"
		 * at 4 is index 3.
		 */
		public static final String [] tagNames = {
			/*  1  */ "stream:stream",
			/*  2  */ "stream:features",
			/*  3  */ "success",
			/*  4  */ "iq",
			/*  5  */ "jid",
			/*  6  */ "query",
			/*  7  */ "item",
			/*  8  */ "group",
			/*  9  */ "presence",
			/*  10 */ "show",
			/*  11 */ "auth",
			/*  12 */ "bind",
			/*  13 */ "session",
			/*  14 */ "status",
			/*  15 */ "message",
			/*  16 */ "body",
			/*  17 */ "mechanism",
			/*  18 */ "challenge",
			/*  19 */ "failure",
			/*  20 */ "ping",
			/*  21 */ "request",
			/*  22 */ "received",
			/*  23 */ "delay",
			/*  24 */ "version",
			/*  25 */ "name",
			/*  26 */ "feature",
			/*  27 */ "composing",
			/*  28 */ "paused",
			/*  29 */ "vCard",
			/*  30 */ "PHOTO",
			/*  31 */ "os",
			/*  32 */ "photo",
			/*  33 */ "response"
		};
		
		/**
		 * Attribute names, numbered the same way.
		 */
		public static final String [] attributeNames = {
			/*  1  */ "type",
			/*  2  */ "id",
			/*  3  */ "xmlns",
			/*  4  */ "from",
			/*  5  */ "to",
			/*  6  */ "jid",
			/*  7  */ "name",
			/*  8  */ "subscription",
			/*  9  */ "mechanism",
			/*  10 */ "stamp",
			/*  11 */ "var"
		};

		/**
		 * Holds namespace URIs along with attribute values such as set, get, chat and result, and
		 * SASL mechanism names such as PLAIN and DIGEST-MD5.
		 */
		public static final String [] namespaceUris = {
			/*  1  */ "jabber:iq:roster",
			/*  2  */ "set",
			/*  3  */ "get",
			/*  4  */ "chat",
			/*  5  */ "PLAIN",
			/*  6  */ "X-ODKL-BLOWFISH",
			/*  7  */ "urn:ietf:params:xml:ns:xmpp-sasl",
			/*  8  */ "urn:xmpp:ping",
			/*  9  */ "result",
			/*  10 */ "urn:xmpp:receipts",
			/*  11 */ "jabber:iq:version",
			/*  12 */ "vcard-temp",
			/*  13 */ "DIGEST-MD5"
		};
		
		/**
		 * Feature names, numbered from 1 like the other tables.
		 */
		public static final String [] discoFeatures = {
			/*  1 */ "disco#info",
			/*  2 */ "chatstates"
		};

}
