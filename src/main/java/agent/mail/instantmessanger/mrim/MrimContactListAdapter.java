/*
 * Builds the sorted, visible list of an MRIM account's contacts and groups for the contact list,
 * in two modes chosen by viewMode2. In mode 0, only the contacts passed to setContacts are shown.
 * In any other mode, the account's contacts are filtered against that same list and, when grouped,
 * shown under their groups. rebuildItems calls assignSortKeys first, so every item carries its key
 * before insertSorted places it. It then publishes the result as visibleItems, while sortedItems
 * holds a separately filled copy that collectVisibleContacts reads.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.instantmessanger.activities.contactlist.ContactListAdapter;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem2;
import agent.mail.instantmessanger.activities.contactlist.IMContactViewImplementation;
import agent.mail.instantmessanger.activities.contactlist.SortedContactList;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class MrimContactListAdapter extends ContactListAdapter
{
	private MrimAccount account;

	/**
	 * 0 selects the flat list of the given contacts. Any other value lists the account's contacts,
	 * and 1 also drops those whose isIcqContact is true.
	 */
	private int viewMode2;

	/**
	 * Own copy of the list given to setContacts. In mode 0 these are the only contacts shown; in
	 * every other mode they are left out of the listing.
	 */
	private ArrayList contacts = new ArrayList();

	public MrimContactListAdapter(MrimAccount account,ArrayList contacts, int viewMode)
	{
		// The text size preference is stored as a string and parsed here, so a non-numeric value
		// throws NumberFormatException. "32" is used when it is unset.
		super(AgentRuntime.contactListAdapter, Integer.parseInt(AgentRuntime.prefs.getString("contact_list_text_size_new",
				"32")));
		this.account = account;
		viewMode2 = viewMode;
		// setContacts reads this.account, so the assignment above must come first.
		setContacts(contacts);
		startFilter();
		showingFilterResults = false;
		// Mode 0 starts uninitialized; every other mode is marked initialized at once.
		initialized = (viewMode2 != 0);
	}

	/**
	 * All three parameters are ignored; keys are onlineGroupOrder plus offsets. In mode 0 each
	 * stored contact gets +1 when online and +3 when offline, e.g. 101 or 103 for an order of 100.
	 */
	@Override
	protected final void assignSortKeys(ArrayList __contacts, boolean showOfflines, boolean grouped)
	{
		this.account.sortKey = onlineGroupOrder;

		if (viewMode2 == 0)
		{
			Iterator it = contacts.iterator();
			while (it.hasNext())
			{
				Contact contact = (Contact) it.next();

				int sk = onlineGroupOrder;
				sk += 1;
				// offline contacts go after online ones
				if (!contact.isOnlineNow()) {
					sk += 2;
				}
				contact.sortKey = sk;
			}
		}
		else
		{
			ArrayList groups = this.account.getRawContacts();
			if (groups != null)
			{
				int groupCount = groups.size();
				// Group i gets onlineGroupOrder + (i + 1) * itemIndentStep, and each of its
				// contacts gets that key +1 or +3. With order 0 and step 10, group 1 is 20, its
				// online contacts 21 and offline ones 23. Contacts stay below the next group's key
				// only while itemIndentStep exceeds 3.
				for (int i = 0; i < groupCount; i++)
				{
					ContactItem group = (ContactItem)groups.get(i);
					int sk = onlineGroupOrder;
					sk += (i + 1) * itemIndentStep;
					group.sortKey = sk;

					Iterator it2 = account.getContactsInGroup(group).iterator();
					while (it2.hasNext())
					{
						Contact contact = (Contact)it2.next();
						int cnts = group.sortKey;
						cnts += 1;
						if (!contact.isOnlineNow())
							cnts += 2;
						contact.sortKey = cnts;
					}
				}
			}
		}
	}

	/**
	 * sortedList is built fresh on every call, while sortedItems is created once and then cleared.
	 * Keys are assigned before any insertSorted, so each item is placed by its current key. In a
	 * non-zero mode where the service's contact list is not ready, both lists end up empty.
	 */
	@Override
	protected final void rebuildItems(ArrayList __contacts, boolean showOfflines,
			boolean grouped, ArrayList outerContacts)
	{
		Comparator comparator = createComparator();
		SortedContactList sortedList = new SortedContactList(this,
				comparator);
		if (sortedItems == null) {
			sortedItems = new SortedContactList(this, comparator);
		}
		else {
			sortedItems.clear();
		}
		assignSortKeys(null, showOfflines, grouped);
		if (viewMode2 == 0)
		{
			Iterator it = this.contacts.iterator();

			while (it.hasNext())
			{
				Contact contact = (Contact) it.next();
				sortedList.insertSorted(contact);
			}

			this.sortedItems.addAll(sortedList);
		} else
		{
			ArrayList allContacts = this.account.getContacts();
			if (AgentRuntime.imService.isContactListReady())
			{
				boolean hideEmptyGroups = AgentRuntime.prefs.getBoolean(
						"contactlist_hide_empty_groups", true);

				if (grouped)
				{
					Iterator groupIt = this.account.getRawContacts().iterator();

					while (groupIt.hasNext())
					{
						ContactItem group = (ContactItem) groupIt.next();
						// A negative id marks a group empty from the start. With hideEmptyGroups
						// on, any other group counts as empty only if none of its contacts is both
						// not typing and outside the stored list.
						boolean isEmpty = group.getItemId() < 0;

						if (!isEmpty && hideEmptyGroups)
						{
							Iterator groupContactIt = this.account.getContactsInGroup(group)
									.iterator();

							while (true)
							{
								if (!groupContactIt.hasNext())
								{
									// Reached only when hideEmptyGroups is true, so this marks the
									// group empty.
									isEmpty = hideEmptyGroups;
									break;
								}

								Contact contact = (Contact) groupContactIt.next();
								if (!contact.typing
										&& !contacts
												.contains(contact))
								{
									isEmpty = false;
									break;
								}
							}
						}

						group.setEmpty(isEmpty);
					}
				}

				Iterator contactIt = allContacts.iterator();

				while (contactIt.hasNext())
				{
					Contact contact = (Contact) contactIt.next();
					// A contact is listed only if every check passes, including not being in the
					// stored list. The MrimContact2 cast runs only in mode 1, after the earlier
					// checks pass, and throws ClassCastException for any other Contact type.
					if (!contact.typing
							&& !contact.supportsVoice()
							&& contact.hasHistory()
							&& !contact.isPhone()
							&& !contact.canInvite()
							&& (this.viewMode2 != 1
							|| !((MrimContact2) contact).isIcqContact())
							&& !contacts
									.contains(contact))
					{
						if (grouped)
						{
							// in grouped mode only contacts of expanded groups are shown
							if (contact.menuItem.isExpanded())
							{
								sortedList.insertSorted(contact);
								this.sortedItems.insertSorted(contact);
								contact.menuItem.setEmpty(false);
							}
							continue;
						}

						sortedList.insertSorted(contact);
						this.sortedItems.insertSorted(contact);
						contact.menuItem.setEmpty(false);
					}
				}

				if (grouped)
				{
					Iterator groupIt = this.account.getRawContacts().iterator();

					while (groupIt.hasNext())
					{
						ContactItem group = (ContactItem) groupIt.next();
						// A group is listed unless its id is -6, and then only when it is
						// non-empty or, with hiding off, when its id is non-negative. For example,
						// an empty group with id 5 appears only if contactlist_hide_empty_groups
						// is false.
						if (group.getItemId() != -6
								&& (!group.isEmpty() || !hideEmptyGroups && group.getItemId() >= 0))
						{
							sortedList.insertSorted(group);
							this.sortedItems.insertSorted(group);
						}
					}
				}
			}
		}

		// visibleItems is replaced by the fresh list, while sortedItems keeps its own copy.
		this.visibleItems = sortedList;
	}

	/**
	 * Refills out, in sortedItems order, with the contacts whose ignored flag is set; groups and
	 * other items are skipped.
	 */
	public final void collectVisibleContacts(ArrayList out)
	{
		out.clear();

		for (ContactListItem2 item : (Iterable<ContactListItem2>) this.sortedItems)
		{
			if (item instanceof Contact)
			{
				Contact contact = (Contact) item;
				if (contact.ignored)
				{
					out.add(contact);
				}
			}
		}
	}

	/**
	 * Replaces the stored list with a copy of the argument and clears ignored on every account
	 * contact, not only on those passed in. A null argument throws at addAll after the list has
	 * been cleared.
	 */
	public final void setContacts(ArrayList __contacts)
	{
		this.contacts.clear();
		this.contacts.addAll(__contacts);
		Iterator it = this.account.getContacts().iterator();

		while (it.hasNext()) {
			Contact contact = (Contact)it.next();
			contact.ignored = false;
		}
	}

	/**
	 * Items of type 3 are cast to Contact and their view to IMContactViewImplementation, so the
	 * row shows the ignored flag. Other item types keep the superclass view unchanged.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		ContactListItem2 item = (ContactListItem2) this.getItem(position);
		if (item.getItemType() == 3)
		{
			((IMContactViewImplementation) view).setIgnored(((Contact) item).ignored);
		}

		return view;
	}

}
