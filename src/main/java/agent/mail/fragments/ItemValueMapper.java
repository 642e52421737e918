/*
 * Mapper that turns a ContactItem into its name; any other object makes the cast throw
 * ClassCastException.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.ContactItem;
import agent.mail.util.Mapper;

class ItemValueMapper implements Mapper {
	final ContactListFragment fragment;

	ItemValueMapper(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public final Object map(Object v) {
		return ((ContactItem) v).getName();
	}
}
