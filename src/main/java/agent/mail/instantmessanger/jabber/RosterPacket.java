/*
 * Builds the roster list from a roster reply. An element with id 6 opens a RosterItem whose jid,
 * name and subscription come from attributes 5, 6 and 7. Child elements 7 and 13 fill group and
 * nickname. The item is appended to items when element 6 ends, or at once if its tag is
 * self-closing, and currentItem holds the open item between these events.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.HtmlParser;
import agent.mail.util.ParameterParser;
import agent.mail.util.ParseEvent;

import java.util.ArrayList;

public class RosterPacket extends IqPacket {
    RosterItem currentItem;
    public ArrayList items = new ArrayList();

    public RosterPacket(StanzaHeader profile) {
        super(PacketType.TYPE_ROSTER, profile);
    }

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        // Self-closing tags with type 1 are handled here, so the else branch never appends the
        // same item a second time.
        if ((event.type == 0) ||
                ((event.type == 1) && (event.tag.isSelfClosing()))) {
            switch (id) {
                case 6: {
                    currentItem = new RosterItem();
                    ParameterParser attributes = new ParameterParser();
                    attributes.parse(event.tag.value);
                    currentItem.jid = HtmlParser.textOf(
                            attributes.getValue(XmlNames.attributeNames[5]));
                    currentItem.name = HtmlParser.textOf(
                            attributes.getValue(XmlNames.attributeNames[6]));
                    currentItem.subscription = HtmlParser.textOf(
                            attributes.getValue(XmlNames.attributeNames[7]));
                    // a self-closing item has no child elements to wait for
                    if (event.tag.isSelfClosing()) {
                        items.add(currentItem);
                        currentItem = null;
                    }
                    break;
                }
            }
        } else if (event.type == 1) {
            switch (id) {
                case 6: {
                    items.add(currentItem);
                    currentItem = null;
                    break;
                }
                // Group and nickname need an open item, because currentItem is null outside
                // element 6. With several group elements, only the last one is kept.
                case 7:
                    currentItem.group = HtmlParser.textOf(text);
                    break;
                case 13:
                    currentItem.nickname = HtmlParser.textOf(text);
                    break;
            }
        }
    }

    @Override
    public final void initType() {
        packetType = PacketType.TYPE_ROSTER;
    }
}
