/*
 * Gathers the text of each element with id 16, taken on its type 1 event, into features as strings
 * in arrival order. Empty text is skipped and duplicates are kept.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParseEvent;

import java.util.Vector;

public class FeaturesPacket extends Packet {
    Vector features = new Vector();

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        if ((id == 16) && (event.type == 1)) {
            if (text.length > 0) {
                features.add(text.toString());
            }
        }
    }

    @Override
    public final void initType() {
        packetType = PacketType.TYPE_FEATURES;
    }
}
