/*
 * No-op dialog click handler that ignores both the which value and the stored fragment.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class NoOpClickListenerThree implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;

    NoOpClickListenerThree(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
