/*
 * Filters the adapter's sorted contacts by a typed query and hands the matches back for display.
 * performFiltering lowercases the query, also transliterates it, and tests each contact's sort key
 * against both forms, falling back to the item key. publishResults swaps the adapter's
 * visibleItems and notifies the adapter. Matches that start with the query are placed ahead of
 * matches found elsewhere in the key.
 */
package agent.mail.instantmessanger.activities.contactlist;

import android.widget.Filter;

public class ContactFilter extends Filter {
	
	final ContactListAdapter owner;

	private String filterText;
	private Transliterator transliterator;
	
	public ContactFilter(ContactListAdapter owner) {
		this.owner = owner;
		transliterator = new Transliterator(owner);
	}
	
	public final String getFilterText() {
		return filterText;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence filterString) {
		// Stores the query for getFilterText; a null query becomes the empty string, so the
		// empty-query branch below shows everything.
		filterText = filterString == null ? "" : filterString.toString();
		String objLowerCase = filterText.toLowerCase();
		// The transliterated form is used only for the nickname check; the uid check below uses
		// the plain lowercase query.
		String objLowerCaseTrans = transliterator.transliterate(objLowerCase);

		FilterResults filtered = new FilterResults();

		SortedContactList contactItems = owner.sortedItems;
		// With a null comparator, insertSorted simply appends, so substring matches keep the
		// source order.
		SortedContactList visible = new SortedContactList(owner, null); 

		// For a null or empty source the results keep null values, so publishResults leaves the
		// currently shown list unchanged.
		if (contactItems == null)
			return filtered;

		int count = contactItems.size();
		
		if (count <= 0)
			return filtered;

		if (objLowerCase != null && objLowerCase.length() > 0) {
			
			for (int i = 0; i < count; i++) {
				ContactListItem2 contact = (ContactListItem2) contactItems.get(i);
				// With a non-empty query, entries that are not contacts are always dropped.
				if (!contact.isContact()) {
					continue;
				}
				String nick = contact.getSortKey();
				String uin = contact.getItemKey();

				boolean is_ok = false;
				boolean is_special = false;
				// search by nickname
				if (nick != null
					&& (nick.contains(objLowerCase) 
						|| nick.contains(objLowerCaseTrans))
				) {
					is_ok = true;
					is_special = nick.startsWith(objLowerCase)
							|| nick.startsWith(objLowerCaseTrans);
				}
				
				// search by uid if not found by nick
				if (!is_ok
					&& uin != null
					&& uin.contains(objLowerCase)
				) {
					is_ok = true;
					is_special = uin.startsWith(objLowerCase);
				}
				
				if (!is_ok)
					continue;
				
				// Prefix matches go to index 0, so they come first but in reverse order: for A
				// (prefix), B (substring), C (prefix) the list becomes C, A, B.
				if (!is_special)
					visible.insertSorted(contact);
				else
					visible.add(0, contact);
			}
		} else {
			// An empty query copies every entry, including entries that are not contacts.
			visible.addAll(contactItems);
		}
		
		filtered.count = visible.size();
		filtered.values = visible;

		return filtered;
	}

	@Override
	protected void publishResults(CharSequence filterText, FilterResults results) {
		
		if (results == null || results.values == null)
			return;

		owner.visibleItems = (SortedContactList) results.values;
		// When nothing matched, the adapter is invalidated instead of being told that the data
		// changed.
		if (results.count > 0) {
			owner.notifyDataSetChanged();
		} else {
			owner.notifyDataSetInvalidated();
		}
	}
}
