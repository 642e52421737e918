package agent.mail.instantmessanger.icq;

public class SnacGroupRequest extends SnacPacket {
    private IcqContact group;

    public SnacGroupRequest(int subtype, IcqContact group) {
        super(9, subtype);
        this.group = group;
    }

    public final IcqContact getGroup() {
        return group;
    }
}
