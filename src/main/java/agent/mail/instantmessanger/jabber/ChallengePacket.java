/*
 * Parsed challenge stanza: a type 1 event for element id 17 stores the element's raw text, with no
 * conversion, in the public challenge field.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParseEvent;

public class ChallengePacket extends Packet {
    public String challenge;

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        if ((id == 17) &&
                (event.type == 1)) {
            challenge = text.toString();
        }
    }

    @Override
    public final void initType() {
        packetType = PacketType.TYPE_CHALLENGE;
    }
}
