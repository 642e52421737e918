package agent.mail.instantmessanger.search;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Contact2;

public class CallFailDump {
	public Contact2 account;
	public Contact contact;
	public CallFailDump(Contact2 paramHost,Contact paramFailedContact){
		account=paramHost;
		contact=paramFailedContact;
	}
}
