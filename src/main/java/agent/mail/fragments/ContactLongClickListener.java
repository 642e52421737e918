/*
 * Shows the contact menu for long-pressed items of types 3 to 6 only; other rows are ignored.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem2;

import android.view.View;
import android.widget.AdapterView;

class ContactLongClickListener implements AdapterView.OnItemLongClickListener {
	final ContactListFragment fragment;

	ContactLongClickListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public boolean onItemLongClick(AdapterView av, View v, int pos, long id) {
	    if (fragment.contactAdapter != null) {
	      ContactListItem2 contactListItem2 = (ContactListItem2) fragment.contactAdapter.getItem(pos);
	      switch (contactListItem2.getItemType())
	      {
	      case 3:
	      case 4:
	      case 5:
	      case 6:
	        Contact contact = (Contact)contactListItem2;
	        ContactListFragment.showContactMenu(fragment, contact);
	      }
	    }
	    // Returns false in every case, so the long click is reported as not consumed even after
	    // the menu is shown.
	    return false;
	}
}
