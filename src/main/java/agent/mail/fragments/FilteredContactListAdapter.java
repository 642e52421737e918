/*
 * Contact-list adapter that, when given a query, lists only the single account that findContact
 * returns for the search account id, together with that account's active chats. A null query falls
 * back to the normal full refresh.
 */
package agent.mail.fragments;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.activities.contactlist.ContactListStyle;

import java.util.ArrayList;

public class FilteredContactListAdapter extends agent.mail.instantmessanger.activities.contactlist.ContactListAdapter {

	String query;
	int accountId = 0;

	public FilteredContactListAdapter(ContactListStyle style, int accountId, String query, int searchAccountId) {
		super(style, accountId);
		this.query = query;
		// This field holds searchAccountId, not the accountId passed to the superclass.
		this.accountId = searchAccountId;
	}

	@Override
	public final void refresh() {
		if (query == null) {
			super.refresh();
		} else {
			ArrayList items = new ArrayList();
			Account contact = AgentRuntime.imService.findContact(accountId, query);

			if (contact != null) {
				items.add(contact);
			}
			loadSettings();
			boolean highlights = settings.showName;
			boolean offline = settings.showStatus;
			boolean groups = settings.showAvatar;
			ArrayList active = contact != null ? AgentRuntime.imService.getActiveChats(contact) : new ArrayList();

			rebuildItems(items, highlights, offline, active);

			// Re-applies an active text filter to the rebuilt items; otherwise it just notifies
			// observers.
			if (isFiltering()) {
				filter.filter(filter.getFilterText());
			} else {
				notifyDataSetChanged();
			}
		}
	}
}
