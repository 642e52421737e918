/*
 * View click handler that opens the account management screen with the boolean extra showadddialog
 * set to true.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.activities.preferences.AccountManagementActivity;

import android.content.Intent;
import android.view.View;

class AddAccountClickListener implements View.OnClickListener {
    final ContactListFragment fragment;
    AddAccountClickListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(View view) {
        // getActivity() returns null once the fragment is detached, so this click is only expected
        // while it is attached.
        final Intent i = new Intent(fragment.getActivity(), AccountManagementActivity.class);
        i.putExtra("showadddialog", true);
        fragment.getActivity().startActivity(i);
    }
}
