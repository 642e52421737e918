/*
 * Chooses a dialog for the pending contact's account: dialog 18 when it is online. Otherwise it
 * records the account as pendingAccount and shows dialog 16.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class ReconnectClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    ReconnectClickListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int that) {
        if (fragment.pendingMailruContact.getAccount().isOnline()) {
            fragment.createDialog(18);
        } else {
            fragment.pendingAccount = fragment.pendingMailruContact.getAccount();
            fragment.createDialog(16);
        }
    }
}
