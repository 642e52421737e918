/*
 * A contact-list item with a name, an owning account, and expanded, visible, selected and empty
 * flags for list display. findById looks an item up by its id.
 */
package agent.mail.instantmessanger;

import agent.mail.instantmessanger.activities.contactlist.ContactListItem2;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ContactItem extends ContactListItem2 {
	protected String name;
	protected Account account;
	protected boolean expanded;
	public boolean visible;
	private boolean selected;
	private boolean empty;

	public ContactItem(String s, Account MrimAccount, int i) {
		super(i);
		// New items start hidden and expanded.
		visible = false;
		expanded = true;
		name = s;
		account = MrimAccount;
	}

	@Override
	public final int getItemType() {
		// Fixed at item type 2 for every subclass, since the method is final.
		return 2;
	}

	public final void setRank(int i) {
		// rank is inherited from ContactListItem2.
		rank = i;
	}

	@Override
	public final boolean isSelected() {
		return selected;
	}

	@Override
	public final void setSelected(boolean flag) {
		selected = flag;
	}

	public final String getName() {
		return name;
	}

	public final Account getAccount() {
		return account;
	}

	public final void setExpanded(boolean flag) {
		expanded = flag;
	}

	public final void toggleExpanded() {
		expanded = !expanded;
	}

	public final boolean isExpanded() {
		return expanded;
	}

	public final boolean isEmpty() {
		return empty;
	}

	public final void setEmpty(boolean flag) {
		empty = flag;
	}

	/**
	 * A linear scan that returns the first item with the given id, or null. Every element must be
	 * a ContactItem, or the cast throws.
	 */
	static public ContactItem findById(ArrayList arraylist, int i) {
		Iterator iterator = arraylist.iterator();
		while (iterator.hasNext()) {
			ContactItem contactitem = (ContactItem) iterator.next();
			if (contactitem.getItemId() == i)
				return contactitem;
		}
		return null;
	}

}
