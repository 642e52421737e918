/*
 * Parsed failure stanza: for element id 18, on a type 0 event or any self-closing tag, errorText
 * takes the attribute at XmlNames.attributeNames[2]. A later match overwrites an earlier one.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParseEvent;

public class FailurePacket extends Packet {
    String errorText;

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        if ((id == 18) &&
                ((event.type == 0) ||
                        (event.tag.isSelfClosing()))) {
            errorText = event.parseAttributes().getValue(XmlNames.attributeNames[2]);
        }
    }

    @Override
    public final void initType() {
        packetType = PacketType.TYPE_FAILURE;
    }
}
