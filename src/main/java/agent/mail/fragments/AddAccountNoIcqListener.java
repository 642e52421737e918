/*
 * Dialog button handler that opens account management with two boolean extras, showadddialog and
 * donotshowicq, both true, starting it from the fragment.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;

import android.content.DialogInterface;
import android.content.Intent;

class AddAccountNoIcqListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    AddAccountNoIcqListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int that) {
        final Intent i = new Intent(fragment.getActivity(), AccountManagementActivity.class);
        i.putExtra("showadddialog", true);
        // Only this listener adds donotshowicq; the other add-account handlers send showadddialog
        // alone.
        i.putExtra("donotshowicq", true);
        fragment.startActivity(i);
    }
}
