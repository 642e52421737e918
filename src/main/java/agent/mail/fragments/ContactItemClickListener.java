/*
 * Dispatches taps in the contact list by item type. Type 1 toggles an account, type 2 toggles a
 * group, and types 3 to 6 open a chat with the contact. Other types, or a null adapter, do
 * nothing.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem2;

import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ContactListFragment fragment;

	ContactItemClickListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onItemClick(AdapterView av, View v, int pos, long id) {
	    if (fragment.contactAdapter != null) {
	      ContactListItem2 contactListItem2 = (ContactListItem2)fragment.contactAdapter.getItem(pos);
	      // Each cast relies on the item's type code matching its class, for example type 2 items
	      // must be ContactItem instances.
	      switch (contactListItem2.getItemType())
	      {
	      case 1:
	        Account contact2 = (Account)contactListItem2;
	        ContactListFragment.onAccountToggled(fragment, contact2);
	        break;
	      case 2:
	        ContactItem contactItem = (ContactItem)contactListItem2;
	        ContactListFragment.onGroupToggled(fragment, contactItem);
	        break;
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	        Contact contact = (Contact)contactListItem2;
	        ContactListFragment.openChat(fragment, contact);
	      }
	    }
	}
}
