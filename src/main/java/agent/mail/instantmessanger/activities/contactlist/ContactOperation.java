package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.icq.IcqAccount;

/**
 * Alert of type 1: an ICQ user asks for authorisation.
 */
public class ContactOperation extends ContactListItem {

	private final IcqAccount account;
	private final String uin;

	public ContactOperation(IcqAccount account, String uin, String reason) {
		super(1, reason);
		this.account = account;
		this.uin = uin;
	}

	public final IcqAccount getAccount() {
		return account;
	}

	public final String getContactId() {
		return uin;
	}

	public final String getRequester() {
		return uin;
	}
}
