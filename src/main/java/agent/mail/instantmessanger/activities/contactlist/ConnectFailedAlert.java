package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.instantmessanger.Contact2;

/**
 * Alert of type 6: an account could not connect.
 */
public class ConnectFailedAlert extends ContactListItem {

	public final Contact2 account;

	public ConnectFailedAlert(String text, Contact2 account) {
		super(6, text);
		this.account = account;
	}
}
