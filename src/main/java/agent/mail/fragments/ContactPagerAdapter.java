/*
 * Pager adapter for the contact list. With showContacts there is one ContactListFragment page per
 * account in items; otherwise there is a single combined page. Either way, one extra last page
 * holds a fragment cached in currentFragment, which setPrimaryFragment also overwrites. That
 * cached fragment is returned by instantiateItem and is never destroyed here. getItemPosition and
 * getFragmentPosition map fragments back to pages through their account's index in items.
 */
package agent.mail.fragments;

import agent.mail.AgentRuntime;
import agent.mail.fragments.compose.FolderListFragment;
import agent.mail.fragments.compose.ProfileListFragment;
import agent.mail.fragments.utils.FragmentPagerBase;
import agent.mail.fragments.utils.MyViewPager;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.activities.contactlist.ContactListStyle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.ArrayList;

public class ContactPagerAdapter extends FragmentPagerBase {

    private ArrayList items;
    private ContactListStyle contactList;
    private int groupId;
    private FragmentManager fragmentManager;
    private boolean showContacts;
    private MyViewPager pager;
    public Fragment currentFragment;

    public ContactPagerAdapter(FragmentManager fragmentManager, ArrayList items, ContactListStyle contactList, int groupId, boolean showContacts, MyViewPager pager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.items = items;
        this.contactList = contactList;
        this.groupId = groupId;
        this.showContacts = showContacts;
        this.pager = pager;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;

        // Example: with showContacts and three accounts getCount is 4, so positions 0–2 are
        // account pages and 3 is the last page. While currentText is set, a new FolderListFragment
        // is built on every call; otherwise the cached fragment is reused and created only when
        // none exists.
        if (position == (getCount() - 1)) { // the last page holds the shared fragment
            if (ContactsListFragmentActivity.currentText != null) {
                currentFragment = new FolderListFragment(1);
            } else if (currentFragment == null) {
                // Dereferences the IM service. With exactly one account of type 1 the folder list
                // is used; otherwise the profile list.
                currentFragment = (AgentRuntime.imService.getAccountsOfType(1).size() == 1) ? new FolderListFragment(1) : new ProfileListFragment();
            }

            fragment = currentFragment;
        } else if (showContacts) {
            if (items != null) {
                Account contact = (Account) items.get(position);
                fragment = new ContactListFragment(contact.getProtocolType(), contact.getLogin(), contactList, groupId);
            }
        } else if (position == 0) {
            fragment = new ContactListFragment(0, null, contactList, groupId);
        }
        return fragment;
    }

    @Override
    public final int getCount() {

        int count = (showContacts) ? ((items != null) ? items.size() : 0) : 1;
        return count + 1;
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        if (position == (getCount() - 1)) {
            return (currentFragment == null) ? super.instantiateItem(container, position) : currentFragment;
        }

        return super.instantiateItem(container, position);
    }

    @Override
    public final void destroyItem(View container, int position, Object object) {
        // Skipping the last page keeps the cached fragment from being destroyed when paging away.
        if (position != (getCount() - 1)) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public final void startUpdate(View viewGroup) {
        super.startUpdate(viewGroup);
    }

    @Override
    public final int getItemPosition(Object object) {
        // -1 keeps the page where it is, -2 drops it
        int result = -2;

        if (object != null) {
            // A ContactListFragment whose account is still in items gets -1; if its account was
            // removed it gets -2 and is dropped. Any other fragment is kept only if it is the
            // cached one or nothing is cached. A null object also gets -1.
            if ((currentFragment == null) || (object instanceof ContactListFragment) || currentFragment.equals(object)) {
                if (object instanceof ContactListFragment) {
                    if (items.contains(((ContactListFragment) object).findCurrentAccount())) {
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            }
        } else {
            result = -1;
        }

        return result;
    }

    // FragmentPagerBase
    @Override
    protected final void setPrimaryFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    @Override
    protected final int getFragmentPosition(Fragment fragment) {
        // With showContacts, indexOf yields -1 for an account that is no longer in items.
        // Non-contact fragments map to the last page.
        return (fragment instanceof ContactListFragment) ? ((showContacts ? items.indexOf(((ContactListFragment) fragment).findCurrentAccount()) : 0)) : getCount() - 1;
    }
}
