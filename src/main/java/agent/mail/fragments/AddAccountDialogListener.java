/*
 * Dialog button handler that opens account management with showadddialog set to true. Unlike the
 * view-click variant, it starts the screen through the fragment rather than through its activity.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;

import android.content.DialogInterface;
import android.content.Intent;

class AddAccountDialogListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    AddAccountDialogListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int that) {
        final Intent i = new Intent();

        // Setting the class after construction gives the same intent as the two-argument
        // constructor.
        i.setClass(fragment.getActivity(), AccountManagementActivity.class);
        i.putExtra("showadddialog", true);

        fragment.startActivity(i);
    }
}
