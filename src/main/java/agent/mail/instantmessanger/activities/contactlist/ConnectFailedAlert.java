package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.Account;

/**
 * Alert of type 6: an account could not connect.
 */
public class ConnectFailedAlert extends ContactListItem {

	public final Account account;

	public ConnectFailedAlert(String text, Account account) {
		super(6, text);
		this.account = account;
	}
}
