/*
 * Shows a list of contacts supplied by the caller, sorted by sort name, with avatars on and status
 * and name off. setContacts stores the list and calls refresh. Each refresh rereads the display
 * settings, builds a fresh sorted list from the stored contacts and notifies the view.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.activities.contactlist.ContactListAdapter;
import agent.mail.instantmessanger.activities.contactlist.ContactListStyle;
import agent.mail.instantmessanger.activities.contactlist.IMContactViewImplementation;
import agent.mail.instantmessanger.activities.contactlist.SortedContactList;

import java.util.ArrayList;

public class VisListContactAdapter extends ContactListAdapter {
	private ArrayList contacts;

	public VisListContactAdapter() {
		// The text size is stored as a string preference and defaults to "32" when unset; a stored
		// value that is not an integer makes parseInt throw NumberFormatException.
		super(AgentRuntime.contactListAdapter, Integer.parseInt(AgentRuntime.prefs.getString("contact_list_text_size_new", "32")));
	}

	@Override
	protected final void loadSettings() {
		settings.showAvatar=true;
		settings.showStatus=false;
		settings.showName=false;
		settings.showPhoto=AgentRuntime.prefs.getBoolean("contactlist_show_photo", false);
	}

	public final void setContacts(ArrayList contacts) {
		this.contacts=contacts;
		refresh();
	}

	@Override
	public final void refresh() {
		loadSettings();
		// The sorted list is rebuilt from scratch on every refresh, so it always mirrors the list
		// that setContacts stored last.
		visibleItems=new SortedContactList(this, new ContactNameComparator(this));
		visibleItems.addAll(contacts);
		notifyDataSetChanged();
	}

	@Override
	protected final IMContactViewImplementation createContactView(Contact contact, int groupNumber, ContactListStyle contactListStyle, boolean isSearch) {
		return new VisListContactView(contact, groupNumber, contactListStyle, isSearch);
	}

	public final void loadContactPhotos() {
		// When the photo preference is on (this check defaults it to true), setStatus is called on
		// the IM service once for each stored contact.
		if(AgentRuntime.prefs.getBoolean("contactlist_show_photo", true)) {
			for(Object obContact : contacts) {
				AgentRuntime.imService.setStatus((Contact) obContact, false, false);
			}
		}
	}
}
