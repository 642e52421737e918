/*
 * Holds packets in arrival order and lets a caller find one by comparing a type code with
 * getHeight(). pollByType removes and returns the oldest match, while peekByType returns it and
 * leaves it queued. Both return null when nothing matches.
 */
package agent.mail.instantmessanger.mrim;

import java.util.Iterator;
import java.util.Vector;

public class PacketQueue {
    private Vector packets = new Vector();

    public final void enqueue(MrimPacket packet) {
        packets.addElement(packet);
    }

    public final MrimPacket pollByType(int type) {
        for (int i = 0; i < packets.size(); i++) {
            MrimPacket packet = (MrimPacket) packets.elementAt(i);
            if (packet.getHeight() == type) {
                packets.removeElementAt(i);
                return packet;
            }
        }

        return null;
    }

    public final MrimPacket peekByType(int type) {
        for (Iterator it = packets.iterator(); it.hasNext();) {
            MrimPacket packet = (MrimPacket) it.next();
            if (packet.getHeight() == type) {
                return packet;
            }
        }

        return null;
    }
}
