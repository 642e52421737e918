package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.Contact2;

/**
 * Alert of type 5: the server refused an account's login or password.
 */
public class InvalidLoginAlert extends ContactListItem {

	private final Contact2 account;

	public InvalidLoginAlert(String text, Contact2 account) {
		super(5, text);
		this.account = account;
	}

	public final Contact2 getAccount() {
		return account;
	}
}
