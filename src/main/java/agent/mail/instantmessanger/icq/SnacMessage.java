package agent.mail.instantmessanger.icq;

public class SnacMessage extends SnacPacket {
    public final IcqGroup contact;
    public final int channel;
    public final String message;
    public final String charset;
    public final String description;

    public SnacMessage(int subtype, IcqGroup contact, int channel, String message, String charset, String description) {
        super(13, subtype);
        this.contact = contact;
        this.channel = channel;
        this.message = message;
        this.charset = charset != null ? charset : "";
        this.description = description != null ? description : "";
    }
}
