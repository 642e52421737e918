package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.Contact2;

/**
 * Alert of type 4: an account timed out while connecting; the contact list offers to retry.
 */
public class ConnectTimeoutAlert extends ContactListItem {

	private final Contact2 account;
	private final int index;

	public ConnectTimeoutAlert(Contact2 account, int index, String text) {
		super(4, text);
		this.account = account;
		this.index = index;
	}

	public final Contact2 getAccount() {
		return account;
	}

	public final int getIndex() {
		return index;
	}
}
