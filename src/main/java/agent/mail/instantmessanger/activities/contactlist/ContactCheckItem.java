package agent.mail.instantmessanger.activities.contactlist;

/**
 * Alert of type 7: the result of a version check ("0" up to date, "1" update offered, "2" update required).
 */
public class ContactCheckItem extends ContactListItem {

	private final String state;

	public ContactCheckItem(String state, String message) {
		super(7, message);
		this.state = state;
	}

	public final String getState() {
		return state;
	}
}
