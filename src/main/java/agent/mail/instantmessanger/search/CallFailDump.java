/*
 * Pairs an account with a contact so that both can travel together as one value.
 */
package agent.mail.instantmessanger.search;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;

public class CallFailDump {
	public Account account;
	public Contact contact;
	public CallFailDump(Account paramHost,Contact paramFailedContact){
		account=paramHost;
		contact=paramFailedContact;
	}
}
