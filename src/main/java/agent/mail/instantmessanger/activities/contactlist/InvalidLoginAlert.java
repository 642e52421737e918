package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.Account;

/**
 * Alert of type 5: the server refused an account's login or password.
 */
public class InvalidLoginAlert extends ContactListItem {

	private final Account account;

	public InvalidLoginAlert(String text, Account account) {
		super(5, text);
		this.account = account;
	}

	public final Account getAccount() {
		return account;
	}
}
