/*
 * Empty button handler; pressing the button only triggers the dialog's own automatic dismissal.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;

    NoOpClickListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
