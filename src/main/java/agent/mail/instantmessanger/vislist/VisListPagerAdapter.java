/*
 * Pages through three fixed contact-list fragments built from the activity's always-visible,
 * never-visible and ignored lists, in that order. Contact updates are routed to tabs by flags on
 * the contact. refreshTabs feeds all three lists again and then refreshes each page.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.fragments.utils.FragmentPagerBase;
import agent.mail.instantmessanger.Contact;
import agent.mail.util.BitmapMessage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

public class VisListPagerAdapter extends FragmentPagerBase {
	private ArrayList pages;
	private VisListActivity activity;

	public VisListPagerAdapter(FragmentManager fragmentManager, VisListActivity visListActivity) {
		super(fragmentManager);
		// The index order set here is what dispatchContact and refreshTabs rely on: 0 is always
		// visible, 1 is never visible and 2 is ignored.
		pages=new ArrayList(3);
		activity=visListActivity;
		pages.add(new VisContactListFragment(visListActivity.alwaysVisible));
		pages.add(new VisContactListFragment(visListActivity.neverVisible));
		pages.add(new VisContactListFragment(visListActivity.ignoredContacts));
	}

	@Override
	public final Fragment getItem(int i) {
		return (Fragment) pages.get(i);
	}

	@Override
	protected final void prepareFragment(Fragment workSpace) {
		// not interested
	}

	@Override
	protected final int getFragmentPosition(Fragment fragment) {
		for(int i=0; i<pages.size(); i++) {
			// Fragments are matched by identity, not equals; a fragment that is not held here
			// yields -1.
			if(pages.get(i)==fragment) return i;
		}

		return -1;
	}

	@Override
	public final int getCount() {
		return pages.size();
	}

	public final void dispatchContact(BitmapMessage message) {
		// Messages with flag set are skipped. A highlighted contact goes to page 0, otherwise a
		// muted one goes to page 1. Typing is checked separately and sends the message to page 2,
		// so one message can reach two pages.
		if(!message.flag) {
			Contact contact=message.getSource();

			if(contact.highlighted) {
				((VisContactListFragment) pages.get(0)).onContactUpdated(message);
			} else if(contact.muted) {
				((VisContactListFragment) pages.get(1)).onContactUpdated(message);
			}

			if(contact.typing) {
				((VisContactListFragment) pages.get(2)).onContactUpdated(message);
			}
		}
	}

	public final void refreshTabs() {
		((VisContactListFragment) pages.get(0)).setContacts(activity.alwaysVisible);
		((VisContactListFragment) pages.get(1)).setContacts(activity.neverVisible);
		((VisContactListFragment) pages.get(2)).setContacts(activity.ignoredContacts);

		for(Object page : pages) {
			((VisContactListFragment) page)
				.refreshList();
		}
	}
}
