/*
 * Base of the packets: subclasses handle element events in onElement and set packetType in
 * initType, which the constructor runs before any subclass field initializer.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParseEvent;

public abstract class Packet {
    public PacketType packetType = PacketType.TYPE_NONE;

    public Packet() {
        initType();
    }

    public abstract void onElement(int id, ParseEvent event, ByteSlice text);

    public abstract void initType();
}
