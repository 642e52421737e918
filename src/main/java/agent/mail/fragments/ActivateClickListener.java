/*
 * Dialog button handler that asks the owning MRIM account to set a true group flag on whatever
 * group the fragment currently holds in vislistContact.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContactGroup;

import android.content.DialogInterface;

class ActivateClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    ActivateClickListener(ContactListFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast throws ClassCastException if vislistContact is not a MrimContactGroup.
        final MrimContactGroup mrimContact = (MrimContactGroup)fragment.vislistContact;
 
        ((MrimAccount)mrimContact.getAccount()).setGroupFlags(mrimContact, true);
    }
}
