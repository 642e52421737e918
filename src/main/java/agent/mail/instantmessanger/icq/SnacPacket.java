package agent.mail.instantmessanger.icq;

import agent.mail.util.Dimension;

public class SnacPacket extends Dimension {
    public int queueIndex;

    public SnacPacket(int family, int subtype) {
        super(family, subtype);
    }
}
