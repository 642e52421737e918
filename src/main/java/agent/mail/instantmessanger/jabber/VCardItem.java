/*
 * Plain name/value pair for one vCard field, as displayed by VCardAdapter.
 */
package agent.mail.instantmessanger.jabber;

public class VCardItem {

	public String name;
	public String value;

	public VCardItem(String newName, String newValue) {
		name = newName;
		value = newValue;
	}
}
