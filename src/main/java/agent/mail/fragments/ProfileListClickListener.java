/*
 * Handles the profile list menu. Negative item ids are fixed actions: dialog 22, pausing accounts,
 * or reconnecting disconnected ones. Non-negative ids index the service's account list.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Account;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;

class ProfileListClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    final ContextMenuAdapter item;

    ProfileListClickListener(ContactListFragment f, ContextMenuAdapter i) {
        fragment = f;
        item = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A negative which is a dialog button and is ignored; this is separate from the negative
        // item ids below.
        if (which < 0) return;
        int id = (int) item.getItemId(which);

        switch (id) {
            case -1:
                fragment.createDialog(22);
                break;
            case -2:
                fragment.getIMService().pauseAccounts();
                break;
            case -3:
                fragment.getIMService().reconnectDisconnected();
                break;
            default:
                // any other id is the index of a profile
                Account profile = (Account) fragment.getIMService().getContacts().get(id);
                fragment.openAccountActions(profile);
                break;
        }
    }
}
