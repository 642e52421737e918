package agent.mail.instantmessanger.icq;

/**
 * A request to add a contact to the server roster, kept until the server answers.
 */
public class PendingContact extends SnacPacket {
    private final String uin;
    private final IcqGroup group;
    private final String name;
    private final boolean authRequired;
    private final int itemId;

    public PendingContact(int requestId, String uin, IcqGroup group, String name, boolean authRequired, int itemId) {
        this(5, requestId, uin, name, group, authRequired, itemId);
    }

    protected PendingContact(int type, int requestId, String uin, String name, IcqGroup group, boolean authRequired,
            int itemId) {
        super(type, requestId);
        this.uin = uin;
        this.group = group;
        this.name = name;
        this.authRequired = authRequired;
        this.itemId = itemId;
    }

    public final String getUin() {
        return uin;
    }

    public final IcqGroup getGroup() {
        return group;
    }

    public final String getName() {
        return name;
    }

    public final boolean isAuthRequired() {
        return authRequired;
    }

    public final int getItemId() {
        return itemId;
    }
}
