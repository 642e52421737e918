/*
 * Does nothing on click; the button's only effect is the standard AlertDialog dismissal.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class NoOpClickListenerFive implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;

    NoOpClickListenerFive(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
