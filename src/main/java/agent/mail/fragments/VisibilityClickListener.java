/*
 * Handles a pick in the visibility dialog for the fragment's vislistContact, where position 0
 * means visible and 1 means invisible. The flags go to an MRIM or ICQ account depending on the
 * contact's getFlags value. Picking the current choice, or being offline, just closes the dialog.
 * Otherwise the request is sent and a progress dialog is stored in progressDialog4.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

class VisibilityClickListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    final int requestedChoice;
    VisibilityClickListener(ContactListFragment f, int c) {
    	fragment = f;
    	requestedChoice = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Picking the position passed in as requestedChoice closes the dialog without sending
        // anything.
        if(requestedChoice == which) {
            dialog.dismiss();
            return;
        }
    
        if(!fragment.vislistContact.getAccount().isOnline()) {
            Toast.makeText(fragment.getActivity(), R.string.account_disconnected, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
    
        boolean mInvisible = false;
        boolean mVisible = false;
    
        // Any position other than 0 or 1 leaves both flags false.
        switch (which) {
            case 0:
                mInvisible = false;
                mVisible = true;
                break;
            case 1:
                mInvisible = true;
                mVisible = false;
                break;
        }
    
        // getFlags 1 selects the MRIM path and 2 the ICQ path. Any other value sends nothing, but
        // the progress dialog is still shown.
        if(fragment.vislistContact.getFlags() == 1) {
            final MrimContact2 mrimContact = (MrimContact2)fragment.vislistContact;
    
            ((MrimAccount)mrimContact.getAccount()).setContactFlags(mrimContact,
                    mrimContact.buildFlags(mVisible, mInvisible, mrimContact.typing));
        } else if(fragment.vislistContact.getFlags() == 2) {
            final IcqContact contact = (IcqContact)fragment.vislistContact;
            ((IcqAccount)contact.getAccount()).updateContactFlags((IcqContact) contact, mVisible, mInvisible, contact.typing);
        }
    
        dialog.dismiss();
    
        // The last two arguments make the progress dialog indeterminate and cancelable.
        fragment.progressDialog4 = ProgressDialog.show(fragment.getActivity(), null,
                fragment.getActivity().getString(R.string.vislist_wait_message), true, true);
    }
}
