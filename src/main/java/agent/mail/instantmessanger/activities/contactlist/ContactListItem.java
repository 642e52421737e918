package agent.mail.instantmessanger.activities.contactlist;

/**
 * An alert waiting in IMService's queue until the contact list shows it.
 * Type 3 is a plain message; the subclasses carry the other types.
 */
public class ContactListItem {

	private final int type;
	private final String message;

	public ContactListItem(String message) {
		this(3, message);
	}

	ContactListItem(int type, String message) {
		this.type = type;
		this.message = message;
	}

	public final int getType() {
		return type;
	}

	public final String getMessage() {
		return message;
	}
}
