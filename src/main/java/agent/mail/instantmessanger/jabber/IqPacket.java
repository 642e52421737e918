/*
 * Base for info-query stanzas that copies id, to, from and type from a StanzaHeader. Its
 * constructor sets packetType after Packet's constructor has run initType, so the type passed in
 * wins.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParseEvent;

public class IqPacket extends Packet {
    public String id, to, from;
    public String type;

    public IqPacket(PacketType type, StanzaHeader profile) {
        packetType = type;
        id = profile.id;
        to = profile.to;
        from = profile.from;
        this.type = profile.type;
    }

    @Override
    public void onElement(int id, ParseEvent event, ByteSlice text) {
    }

    @Override
    public void initType() {
    }
}
