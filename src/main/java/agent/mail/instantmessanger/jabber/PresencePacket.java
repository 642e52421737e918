/*
 * Parsed presence stanza. A complete event for element id 8 takes the sender and show from its
 * attributes. Otherwise, type 1 events for ids 9 and 31 take show and status from the element
 * text. Whichever of these arrives later wins for show.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParameterParser;
import agent.mail.util.ParseEvent;

public class PresencePacket extends Packet {
    /**
     * These defaults hold when nothing overrides them: empty sender and status, and show set to
     * the name of the first entry in JabberStatuses.statuses.
     */
    String from = "", show = JabberStatuses.statuses[0].name, status = "";

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        if (event.isComplete()) {
            switch (id) {
                case 8: {
                    ParameterParser attributes = event.parseAttributes();
                    String value = attributes.getValue(XmlNames.attributeNames[3]);
                    if (value != null) {
                        from = value;
                    }
                    value = attributes.getValue(XmlNames.attributeNames[0]);
                    if (value != null) {
                        show = value;
                    }
                    break;
                }
            }
        } else {
            // Only events for which isComplete() is false reach this branch.
            if (event.type == 1) {
                switch (id) {
                    case 9:
                        show = text.toString();
                        break;
                    case 31:
                        status = text.toString();
                        break;
                }
            }
        }
    }

    @Override
    public final void initType() {
        packetType = PacketType.TYPE_PRESENCE;
    }
}
