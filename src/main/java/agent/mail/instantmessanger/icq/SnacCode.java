package agent.mail.instantmessanger.icq;

public class SnacCode extends SnacPacket {
    private int value;

    public SnacCode(int subtype, int value) {
        super(1, subtype);
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
