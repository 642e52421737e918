package agent.mail.instantmessanger.icq;

public class SnacStatus extends SnacPacket {
    private int value;

    public SnacStatus(int subtype, int value) {
        super(2, subtype);
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
