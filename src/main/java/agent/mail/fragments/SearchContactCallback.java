/*
 * The chosen account is cast to MrimAccount and stored in the static MrimSearchContacts.account
 * field. The search screen is started afterwards, so the field is already set when that screen is
 * created.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.search.MrimSearchContacts;

import android.content.Intent;

class SearchContactCallback implements ContactCallback {
    final ContactsSubmenuClickListener parent;
    SearchContactCallback(ContactsSubmenuClickListener p) {
        parent = p;
    }

    @Override
    public final void onContactReady(Account c) {
        MrimSearchContacts.account = (MrimAccount)c;
        parent.fragment.startActivity(new Intent(parent.fragment.getActivity(), MrimSearchContacts.class));
    }
}
