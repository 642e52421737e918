/*
 * Collects the known features that a service-discovery reply advertises, as indexes into
 * XmlNames.discoFeatures. Each complete event for element id 25 adds at most one index. Values not
 * in the table are dropped, and repeated features are kept.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.ByteSlice;
import agent.mail.util.ParameterParser;
import agent.mail.util.ParseEvent;

import java.util.Vector;

public class DiscoInfoPacket extends Packet {
    Vector featureIndexes = new Vector();

    @Override
    public final void onElement(int id, ParseEvent event, ByteSlice text) {
        if ((id == 25) && (event.isComplete())) {
            ParameterParser attributes = event.parseAttributes();
            String name = attributes.getValue(XmlNames.attributeNames[10]);
            // The value must be strictly longer than the 27-character prefix, so the bare prefix
            // alone is ignored. That many characters are then cut off, and the rest is matched
            // exactly.
            if ((name != null) &&
                    (name.length() > "http://jabber.org/protocol/".length())) {
                name = name.substring("http://jabber.org/protocol/".length());
                String[] features = XmlNames.discoFeatures;
                int n = features.length;
                // i always equals j, and return stops at the first matching entry.
                for (int j = 0, i = 0; j < n; j++, i++) {
                    if (features[j].equals(name)) {
                        featureIndexes.add(new Integer(i));
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void initType() {
        packetType = PacketType.TYPE_DISCO_INFO;
    }
}
