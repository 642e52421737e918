/*
 * Handles the contacts submenu. The clicked row's string resource id selects one of four actions:
 * adding a contact, opening the visibility list, searching, or creating a conference. Search and
 * conference go through selectMrimAccount with a callback that runs once an account is picked.
 * When selectMrimAccount returns false, they fall back to a dialog or a toast.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.vislist.VisListActivity;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class ContactsSubmenuClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    final ContextMenuAdapter item;

    ContactsSubmenuClickListener(ContactListFragment f, ContextMenuAdapter i) {
      fragment = f;
      item = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative positions are dialog buttons, not rows, and are ignored.
        if (which < 0) return;
        int id = (int) item.getItemId(which);

        switch (id) {
            case R.string.contactlistmenu_contacts_submenu_add:
                fragment.createDialog(42);
                break;
            case R.string.vislist_title:
                fragment.startActivity(new Intent(fragment.getActivity(), VisListActivity.class));
                break;
            case R.string.contactlistmenu_contacts_submenu_search: {
                if (!ContactListFragment.selectMrimAccount(fragment, true, new SearchContactCallback(this))) {
                    fragment.createDialog(161);
                }
            }
                break;
            case R.string.contactlistmenu_conference: {
                // Without a connected service, the conference is refused before the account list
                // is touched.
                boolean noSuitableProfile = !fragment.isServiceConnected2();
    
                if (!noSuitableProfile) {
                    // a conference needs at least one profile of type 1
                    noSuitableProfile = true;
                    // The scan stops at the first account whose protocol type is 1. An empty list
                    // leaves noSuitableProfile true and leads to dialog 150.
                    for (Account cl : (java.util.ArrayList<Account>) fragment.getIMService().getContacts())
                        if (cl.getProtocolType() == 1) {
                            noSuitableProfile = false;
                            break;
                        }
                }
    
                if (noSuitableProfile) {
                    fragment.createDialog(150);
                } else if (!ContactListFragment.selectMrimAccount(fragment, true, new ConferenceCallback(this))) {
                    Toast.makeText(fragment.getActivity(), R.string.conference_no_online_profiles, Toast.LENGTH_SHORT).show();
                }
            }
                break;
            default:
                break;
        }
    }
}
