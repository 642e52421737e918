package agent.mail.instantmessanger.jabber;

public class JabberProfile implements XmlNames {

	String firstName, lastName, nickname, email;

	public JabberProfile() {
		firstName = lastName = nickname  = email = "";
	}
	
}
