package agent.mail.instantmessanger.activities.contactlist;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * An entry of the contact list: an account (Account), a group (ContactItem) or a contact (Contact).
 */
public abstract class ContactListItem2 {

	/** Where the entry stands in the sorted list: lower keys come first. */
	public int sortKey;
	public int rank;
	private boolean selected;

	public ContactListItem2(int rank) {
		this.rank = rank;
	}

	/** The id the protocol gives the entry (a group's id, an ICQ roster item's id), kept in rank. */
	public final int getItemId() {
		return rank;
	}

	/** 1 account, 2 group, 3 MRIM contact, 4 ICQ contact, 5 Jabber contact, 6 conference. */
	public abstract int getItemType();

	/** Stores the entry in a contact-list file. */
	public abstract void writeTo(DataOutputStream stream) throws IOException;

	/** Contacts are the entries that can be searched and chatted with. */
	public boolean isContact() {
		return false;
	}

	/** The name the list filter matches; entries other than contacts have none. */
	public String getSortKey() {
		return null;
	}

	/** The id the list filter matches; entries other than contacts have none. */
	public String getItemKey() {
		return null;
	}

	/** The line under the name; entries other than contacts have none. */
	public String getStatusText() {
		return null;
	}

	/** The line under the status; entries other than contacts have none. */
	public String getExtraText() {
		return null;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Reads the entry's own settings; the base entry keeps none. */
	public void loadProperties(Properties properties) {
	}

	/** Stores the entry's own settings; the base entry keeps none. */
	public void saveProperties(Properties properties) {
	}
}
