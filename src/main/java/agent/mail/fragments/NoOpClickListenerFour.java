/*
 * Button handler with an empty body; it keeps the fragment reference but never reads it.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class NoOpClickListenerFour implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;

    NoOpClickListenerFour(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
