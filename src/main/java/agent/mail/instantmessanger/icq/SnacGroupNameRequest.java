package agent.mail.instantmessanger.icq;

public class SnacGroupNameRequest extends SnacPacket {
    private IcqContact group;
    private String name;

    public SnacGroupNameRequest(int subtype, IcqContact group, String name) {
        super(11, subtype);
        this.group = group;
        this.name = name;
    }

    public final IcqContact getGroup() {
        return group;
    }

    public final String getName() {
        return name;
    }
}
