/*
 * Accepts a click and takes no action, leaving the dialog to close itself as usual.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class NoOpClickListenerTwo implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;

    NoOpClickListenerTwo(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
