/*
 * Parsed chat message. A type 0 event for element 14 takes the sender and message id from
 * attributes, and a type 1 event for element 15 takes the body. A type 0 event for element 22 with
 * a stamp attribute replaces the timestamp through DateParser. Elements 26 and 27 record a chat
 * state.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.HtmlParser;
import agent.mail.util.ParameterParser;
import agent.mail.util.ParseEvent;

class MessagePacket extends Packet implements XmlNames {
    public String sender, messageId;
    public String body;
    /**
     * Defaults to when the packet was created, and is kept if no stamp is present.
     */
    long timestamp = System.currentTimeMillis();
    int chatState = 0;

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        if (id == 14) {
            if (event.type == 0) {
                ParameterParser attributes = event.parseAttributes();
                sender = attributes.getValue(attributeNames[3]);
                messageId = attributes.getValue(attributeNames[0]);
            }
        }

        if (id == 15) {
            if (event.type == 1) {
                body = HtmlParser.textOf(text);
            }
        }

        if (id == 22) {
            if (event.type == 0) {
                String stamp = event.parseAttributes().getValue(attributeNames[9]);
                if (stamp != null) {
                    DateParser parser = new DateParser();
                    timestamp = parser.parseTimestamp(stamp);
                }
            }
        }

        if ((id == 26) || (id == 27)) {
            // chatState stores the element id itself, 26 or 27, on any event type, and 0 means
            // none was seen.
            chatState = id;
        }
    }

    @Override
    public final void initType() {
        packetType = PacketType.TYPE_MESSAGE;
    }
}
