/*
 * Applies an ICQ privacy choice. The row's string resource id is mapped to a phase number on the
 * fragment's pending icqAccount, and the service is then told to update that account. For example,
 * visible for contacts sets phase 5.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;

class PrivacyStatusClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    final ContextMenuAdapter item;
    PrivacyStatusClickListener(ContactListFragment f, ContextMenuAdapter i) {
      fragment = f;
      item = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which < 0) return;
        final int id = (int) item.getItemId(which);

        // The pending account is taken and cleared before the switch, so each showing of the menu
        // acts on it once.
        IcqAccount what = fragment.icqAccount;
        fragment.icqAccount = null;

        switch(id) {
            case R.string.icq_contact_private_status_name_visible_for_all:
                what.setPhase(1);
                break;
            case R.string.icq_contact_private_status_name_visible_for_contacts:
                what.setPhase(5);
                break;
            case R.string.icq_contact_private_status_name_invisible_for_all:
                what.setPhase(2);
                break;
            case R.string.icq_contact_private_status_name_visible_for_all_exclude_black_list:
                what.setPhase(4);
                break;
            case R.string.icq_contact_private_status_name_visible_for_white_list:
                what.setPhase(3);
                break;
        }

        // An id with no matching case leaves the phase unchanged, but the account is still sent
        // for update.
        fragment.getIMService().updateAccount(what);
    }
}
