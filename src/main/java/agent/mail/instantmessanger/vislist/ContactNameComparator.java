/*
 * Orders contact list items by their sort names, for the sorted list that VisListContactAdapter
 * builds.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem2;

import java.util.Comparator;

class ContactNameComparator implements Comparator {
	final VisListContactAdapter adapter;

	ContactNameComparator(VisListContactAdapter adapter) {
		this.adapter=adapter;
	}

	public int compare(Object object1, Object object2) {
		ContactListItem2 ob1;
		ContactListItem2 ob2;
		ob1=(ContactListItem2) object1;
		ob2=(ContactListItem2) object2;
		// Each argument is cast to ContactListItem2 and then to Contact, so an object that is not
		// a Contact throws ClassCastException.
		return ((Contact) ob1).getSortName().compareTo(((Contact) ob2).getSortName());
	}
}
