package agent.mail.instantmessanger.icq;

/**
 * A request that puts a newly added contact into its group's member list.
 */
public class GroupCreateRequest extends PendingContact {

    public GroupCreateRequest(int requestId, String uin, String name, IcqGroup group, boolean authRequired, int itemId) {
        super(7, requestId, uin, name, group, authRequired, itemId);
    }
}
