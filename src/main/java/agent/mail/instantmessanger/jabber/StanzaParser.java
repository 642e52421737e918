/*
 * Turns incoming stream bytes into Packet objects, one per top-level stanza. parse feeds each
 * slice to the inherited parser, which calls onEvent for start tags, end tags and text. A start
 * tag may create a packet, by its own index or, under a tag-3 stanza, by the child's index and
 * namespace; later tags and collected text go to that packet. When the stanza root closes,
 * finishElement passes tag code and packet to the listener and resets.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.HtmlParser;
import agent.mail.util.ParameterParser;
import agent.mail.util.ParseEvent;
import agent.mail.util.TaskCallback;

public class StanzaParser extends HtmlParser implements XmlNames {

	/**
	 * A single header object, refilled on each tag-3 element; packets built under it get this same
	 * reference.
	 */
	StanzaHeader state2 = new StanzaHeader();
	/**
	 * Tag index of the open stanza's root element, 0 while no stanza is open.
	 */
	int depth = 0;
	Packet packet;
	public String text = "";
	public int offset2 = 0;
	TaskCallback listener;
	/**
	 * Text since the last tag; cleared at each start tag and after each end tag, so a packet sees
	 * only the innermost element's text.
	 */
	ByteSlice chunk = new ByteSlice();
	ByteSlice buffer;
	/**
	 * Buffer position just past the last finished stanza, -1 until one finishes in the current
	 * parse call.
	 */
	int mark = -1;
	ByteSlice pending = new ByteSlice();

	public StanzaParser(TaskCallback taskCallback) {
		listener = taskCallback;
	}

	public final void parse(ByteSlice slice) {
		mark = -1;
		byte[] copy = new byte[slice.data.length];
		System.arraycopy(slice.data, 0, copy, 0, slice.data.length);
		buffer = new ByteSlice(copy, slice.offset, slice.length);
		feed(slice);
		if (mark >= 0) {
			buffer.tail(mark);
		}
	}

	@Override
	public final void onEvent(ParseEvent event) {
		if (event.isComplete()) {
			chunk.clear();
			String name = event.tag.name.toString();
			int tagName = indexOfName(name);
			StanzaHeader state = state2;
			int currentDepth = depth;
			Packet currentPacket = packet;
			Packet newPacket = null;
			switch (tagName) {
				case 1: {
					newPacket = new FeaturesPacket();
					break;
				}
				case 18: {
					newPacket = new FailurePacket();
					break;
				}
				case 17: {
					newPacket = new ChallengePacket();
					break;
				}
				case 14: {
					newPacket = new MessagePacket();
					break;
				}
				case 8: {
					newPacket = new PresencePacket();
					break;
				}
				case 3: {
					ParameterParser parser = event.parseAttributes();
					String stanzaId = parser.getValue(StanzaHeader.attributeNames[1]);
					state.id = stanzaId;
					String value = parser.getValue(StanzaHeader.attributeNames[3]);
					state.from = value;
					value = parser.getValue(StanzaHeader.attributeNames[4]);
					state.to = value;
					value = parser.getValue(StanzaHeader.attributeNames[0]);
					state.type = value;
				}
				// falls through
				default:
					// currentDepth was read before this tag could set depth, so children of a
					// tag-3 stanza match here but the stanza element itself does not.
					if (currentDepth == 3) {
						if (tagName == 11) {
							newPacket = new BindResponse();
						} else if (tagName == 28) {
							newPacket = new VCardPacket(state);
						} else if (tagName == 19) {
							newPacket = new IqPacket(PacketType.TYPE_PING, state);
						} else if (tagName == 5) {
							String nsApp = event.parseAttributes().getValue(StanzaHeader.attributeNames[2]);
							if (StanzaHeader.namespaceUris[0].equals(nsApp)) {
								newPacket = new RosterPacket(state);
							} else if (StanzaHeader.namespaceUris[10].equals(nsApp)) {
								if (StanzaHeader.namespaceUris[2].equals(state.type)) {
									newPacket = new IqPacket(PacketType.TYPE_VERSION, state);
								} else if (StanzaHeader.namespaceUris[8].equals(state.type)) {
									newPacket = new VersionInfoPacket(state);
								}
							}
							// Checked after the branches above, so this namespace overrides them.
							if (("http://jabber.org/protocol/" + StanzaHeader.discoFeatures[0]).equals(nsApp)) {
								newPacket = new DiscoInfoPacket();
							}
						}
					}
					break;
			}
			if (newPacket != null) {
				packet = (Packet) newPacket;
			}
			if (packet != null) {
				packet.onElement(tagName, event, chunk);
			}
			// Index 0 and unknown names (-1) never become the root.
			if (depth == 0 && tagName != 0 && tagName != -1) {
				depth = tagName;
			}
			// A self-closing tag gets no end event, so it is finished here.
			if (event.tag.isSelfClosing()) {
				finishElement(tagName, event);
			}
		} else if (event.type == 1) {
			int tagName2 = indexOfName(event.tag.name.toString());
			if (packet != null) {
				packet.onElement(tagName2, event, chunk);
			}
			finishElement(tagName2, event);
			chunk.clear();
		} else if (event.type == 2) {
			chunk.append(event.text);
		}
	}

	private boolean finishElement(int tagCode, ParseEvent event) {
		boolean completed = false;
		// With no open stanza, a self-closing known tag is a stanza by itself.
		if (depth == tagCode || (depth == 0 && tagCode > 0 && event.tag.isSelfClosing())) {
			offset2 = tagCode;
			// This offset is the inherited parser field; the local below is declared later.
			int position2 = event.position - offset;
			int end = position2 + event.text.length;
			int offset;
			if (mark > -1) {
				offset = mark;
			} else {
				offset = 0;
			}
			// Example: stanzas ending at 120 and 300 give slices (0, 120) then (120, 180).
			int consumed = end - offset;
			buffer.slice(offset, consumed);
			mark = end;
			// The packet is null when no case recognised the stanza.
			listener.onUpdate(new Integer(offset2), packet);
			packet = null;
			depth = 0;
			completed = true;
		}
		return completed;
	}

	public static void emit() {
	}

	private static int indexOfName(String tag) {
		int found = 0;
		for (String item : StanzaParser.tagNames) {
			if (item.equals(tag)) {
				return found;
			}
			found++;
		}
		return -1;
	}
}
