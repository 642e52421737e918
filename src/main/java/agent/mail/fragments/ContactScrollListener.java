/*
 * Keeps track of which contacts sit in or near the visible part of the list while photos are
 * shown. When scrolling stops, it collects the visible rows plus up to three rows on each side and
 * asks the service for data for contacts without an avatar. It recycles the avatars of contacts
 * that left the window and hands the new set to the service. It also shows the quick-panel toggle
 * only while the list is idle.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.IMServiceApi;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem2;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Set;

class ContactScrollListener implements AbsListView.OnScrollListener {
	final ContactListFragment fragment;

	ContactScrollListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	/**
	 * Last state from onScrollStateChanged; 0 is AbsListView's idle state.
	 */
	private int scrollState = 0;
	/**
	 * Used as a set: contacts are keys with null values, holding those currently tracked as
	 * visible.
	 */
	private HashMap visibleItems = new HashMap();
	/**
	 * Scratch map reused on each update to hold the previous set.
	 */
	private HashMap previousItems = new HashMap();
	/**
	 * Remembered from onScroll so the update can run with the latest window when scrolling stops.
	 */
	private int firstVisible;
	private int visibleCount;

	public void onScroll(AbsListView lv, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    if (fragment.showPhotos) {
	      ListAdapter localListAdapter = lv.getAdapter();
	      if ((fragment.accountId != null) && ((localListAdapter instanceof FilteredContactListAdapter))) {
	        FilteredContactListAdapter localContactListAdapter = (FilteredContactListAdapter)localListAdapter;
	        // With a filtered adapter, the update is skipped only when both its query and its
	        // account id differ from the fragment's; a match on either lets it proceed.
	        if ((!localContactListAdapter.query.equals(fragment.accountId)) && (localContactListAdapter.accountId != fragment.accountType)) return;
	      }
	      this.firstVisible = firstVisibleItem;
	      this.visibleCount = visibleItemCount;
	      // While the list is moving, only the window is recorded; the update waits for the idle
	      // state.
	      if (this.scrollState == 0) {
	        updateVisibleItems(firstVisibleItem, visibleItemCount);
	      }
	    }
	}

	public void onScrollStateChanged(AbsListView lv, int scrollState) {
	    this.scrollState = scrollState;
	    if (scrollState == 0) {
	      if (fragment.showPhotos) {
	        updateVisibleItems(this.firstVisible, this.visibleCount);
	      }
	      // 0 and 8 are View.VISIBLE and View.GONE. The toggle shows when idle, and both panels
	      // hide during scrolling.
	      fragment.showQuickPanelLayout.setVisibility(0);
	    } else {
	      fragment.showQuickPanelLayout.setVisibility(8);
	      fragment.quickPanelLayout.setVisibility(8);
	    }
	}

	  private void updateVisibleItems(int visibleTopIndex, int visibleCount)
	  {
	    HashMap oldVisible = this.visibleItems;
	    HashMap prevVisible = this.previousItems;
	    IMServiceApi localIMService = fragment.getIMService();
	    // visibleCount now holds the last visible index: top 10 and count 5 give 14.
	    visibleCount = visibleTopIndex + visibleCount - 1;

	    // The old set moves into prevVisible. Any contact still in prevVisible after the loop has
	    // left the window.
	    prevVisible.clear();
	    prevVisible.putAll(oldVisible);
	    oldVisible.clear();

	    int startIndex = visibleTopIndex;
	    // Three rows of margin above are added only when top exceeds 3: top 10 starts at 7, and
	    // top 2 starts at 2.
	    if (visibleTopIndex > 3) {
	      startIndex = visibleTopIndex - 3;
	    }
	    int endIndex = visibleCount;
	    // Three rows below are added only when last + 4 is less than the item count: with last 14,
	    // a count of 30 ends at 17 and a count of 18 ends at 14.
	    if ((fragment.contactAdapter != null) && (visibleCount + 4 < fragment.contactAdapter.getCount())) {
	      endIndex = visibleCount + 3;
	    }
	    for (int pos = startIndex; pos <= endIndex; ++pos) {
	      Contact localContact;
	      int localType;
	      ContactListItem2 contactListItem2 = (ContactListItem2)fragment.contactAdapter.getItem(pos);
	      switch (localType = contactListItem2.getItemType())
	      {
	      case 4:
	      case 5:
	      case 6:
	      case 3:
	        localContact = (Contact)contactListItem2;
	        // Removed before any filtering, so contacts in range are never recycled, even when
	        // they are skipped below.
	        prevVisible.remove(localContact);
	        if (localContact.getFlags() == 1) {
	          MrimContact2 mrimContact = (MrimContact2)localContact;
	          // Phone or specially flagged MRIM contacts stay out of the tracked set.
	          if ((mrimContact.isPhone()) || (mrimContact.isSpecialFlagSet())) {
	            continue;
	          }
	        }
	        oldVisible.put(localContact, null);
	        // Only contacts still lacking an avatar are requested, and only when the service is
	        // available.
	        if ((localContact.getAvatar() != null) || (localIMService == null))
	        {
	          continue;
	        }
	        localIMService.setStatus(localContact, false, false);
	      }
	    }

	    Set< Contact> set = prevVisible.keySet();
	    // Frees avatars only for contacts that were tracked before but were not in range now.
	    for(Contact contact : set) {
	    	contact.recycleAvatar();
	    }

	    if (fragment.isServiceConnected())
	      fragment.getIMService().setSelectedContacts(oldVisible);
	}
}
