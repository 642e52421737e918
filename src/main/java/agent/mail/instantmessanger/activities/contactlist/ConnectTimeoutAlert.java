package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.Account;

/**
 * Alert of type 4: an account timed out while connecting; the contact list offers to retry.
 */
public class ConnectTimeoutAlert extends ContactListItem {

	private final Account account;
	private final int index;

	public ConnectTimeoutAlert(Account account, int index, String text) {
		super(4, text);
		this.account = account;
		this.index = index;
	}

	public final Account getAccount() {
		return account;
	}

	public final int getIndex() {
		return index;
	}
}
