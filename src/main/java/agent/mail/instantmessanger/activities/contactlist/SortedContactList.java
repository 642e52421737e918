/*
 * A Vector of contact items kept in the order of an optional comparator. Plain add goes through
 * insertSorted; with no comparator, items are appended in arrival order.
 */
package agent.mail.instantmessanger.activities.contactlist;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SortedContactList extends Vector {
	
	final ContactListAdapter owner;

	private Comparator comparator;


	@Override
	public boolean add(Object contactItem) {
		return insertSorted((ContactListItem2) contactItem);
	}
	
	public SortedContactList(ContactListAdapter owner, Comparator comp) {
		this.owner = owner;

		comparator = comp;
	}

	/**
	 * The method is synchronized on the Vector, so the search and the insert don't interleave with
	 * other Vector calls. A null item is refused and false is returned.
	 */
	public final synchronized boolean insertSorted(ContactListItem2 contactItem) {
		
		if (contactItem == null)
			return false;
		
		if (comparator == null) {
			return super.add(contactItem);
		}
		
		// binarySearch returns -(insertion point) - 1 when the item is absent. For example,
		// inserting b into [a, c] gives -2, so pos is 1. When an equal item is found, the new item
		// is placed at that item's index.
		int pos = Collections.binarySearch(this, contactItem, comparator);
		if (pos < 0)
			pos = -pos - 1;
		
		super.add(pos, contactItem);

		return true;
	}
}
