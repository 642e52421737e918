package agent.mail.instantmessanger.icq;

public class SnacRequestInfo extends SnacPacket {
    private IcqContact target;

    public SnacRequestInfo(int subtype, IcqContact target) {
        super(10, subtype);
        this.target = target;
    }

    public final IcqContact getTarget() {
        return target;
    }
}
