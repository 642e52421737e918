/*
 * Holds one mutable string in a public field, null until set.
 */
package agent.mail.instantmessanger.jabber;

public class MessageText {

	public String value;
	
	public MessageText() {
	}
	
}
