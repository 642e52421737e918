package agent.mail.instantmessanger.icq;

public class SnacKeepAlive extends SnacPacket {
    public SnacKeepAlive(int subtype) {
        super(4, subtype);
    }
}
