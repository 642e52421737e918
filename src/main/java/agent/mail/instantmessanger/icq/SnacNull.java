package agent.mail.instantmessanger.icq;

public class SnacNull extends SnacPacket {
    private String name;
    private IcqGroup owner;

    private String text;

    public final String getName() {
        return name;
    }

    public final String getText() {
        return text;
    }

    public final IcqGroup getOwner() {
        return owner;
    }

    protected SnacNull() {
        super(0, 0);
    }
}
