/*
 * Item click handler for the profile list that switches the mailbox manager to the tapped account
 * and opens its folder list.
 */
package agent.mail.fragments.compose;

import agent.mail.mailbox.request.Credentials;

import android.view.View;
import android.widget.AdapterView;

class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    final ProfileListFragment fragment;

    ProfileItemClickListener(ProfileListFragment profileListFragment) {
        fragment = profileListFragment;
    }

    public void onItemClick(AdapterView av, View item, int index, long id) {
        if (fragment.profileAdapter != null) {
            Credentials cr = fragment.profileAdapter.getProfile(index);
            // Taps are ignored when the adapter has no profile at that index or no manager is
            // bound; the folder list is created with mode 1.
            if ((cr != null) && (fragment.bound) && (fragment.boxManager != null)) {
                fragment.boxManager.switchAccount(cr);
                fragment.switchTo(new FolderListFragment(1));
            }
        }
    }
}
