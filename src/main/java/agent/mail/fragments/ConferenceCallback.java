/*
 * Callback passed to selectMrimAccount by the conference menu item. It ignores the chosen account
 * and has the fragment create dialog 100.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.Account;

class ConferenceCallback implements ContactCallback {
    final ContactsSubmenuClickListener parent;
    ConferenceCallback(ContactsSubmenuClickListener p) {
        parent = p;
    }

    @Override
    public final void onContactReady(Account c) {
        parent.fragment.createDialog(100);
    }
}
