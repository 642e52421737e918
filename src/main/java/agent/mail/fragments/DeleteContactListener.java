/*
 * Confirms deletion of the contact the fragment kept in pendingContactForDelete. Type 1 contacts
 * are deleted at once through the MRIM account, and the pending field is cleared. Type 2 contacts
 * first get an indeterminate progress dialog, stored in progressDialog4, then removeContactEntry
 * is sent to the ICQ account, and the pending field stays set. Other types do nothing, and the
 * clicked button is ignored.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class DeleteContactListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	
	DeleteContactListener(ContactListFragment ctx) {
		fragment = ctx;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// if MRIM - send delete command.
		// If ICQ - show progress and send command.

		if (fragment.pendingContactForDelete.getType() == 1) {
			((MrimAccount ) fragment.pendingContactForDelete.getAccount ()).deleteContact((MrimContact2) fragment.pendingContactForDelete);
			// Forget deleted contact.
			fragment.pendingContactForDelete = null;
		}
		else if (fragment.pendingContactForDelete.getType() == 2) {
			String caption = fragment.getString (R.string.string_mailru_mobile_agent);
			String text = fragment.getString (R.string.operation_in_progress);
			
    		fragment.progressDialog4 = ProgressDialog.show (fragment.getActivity(), caption, text, true);
			
			((IcqAccount ) fragment.pendingContactForDelete.getAccount ()).removeContactEntry((IcqContact) fragment.pendingContactForDelete);
		}
	}
	
}
