package agent.mail.instantmessanger.jabber;

public class StanzaHeader implements XmlNames {

	String from, to, id, type;

	public StanzaHeader() {
		from = to = id  = type = "";
	}
	
}
