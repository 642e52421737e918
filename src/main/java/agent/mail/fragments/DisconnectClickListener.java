/*
 * Confirmation handler that calls setMood(2) on the fragment's pendingAccount and then clears it.
 * It does nothing when no account is pending.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

import java.io.IOException;

class DisconnectClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    DisconnectClickListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int that) {
        try {
            if (null == fragment.pendingAccount)
                return;

            fragment.pendingAccount.setMood(2);
            // Clearing the field means a second click finds null and returns. A runtime exception
            // skips the clearing and is discarded.
            fragment.pendingAccount = null;
        } catch (RuntimeException ex) {
        }
    }
}
