package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParseEvent;

public class IqPacket extends Packet {
    public String id, to, from;
    public String type;

    public IqPacket(PacketType type, JabberProfile profile) {
        packetType = type;
        id = profile.nickname;
        to = profile.lastName;
        from = profile.firstName;
        this.type = profile.email;
    }

    @Override
    public void onElement(int id, ParseEvent event, ByteSlice text) {
    }

    @Override
    public void initType() {
    }
}
