/*
 * Applies an MRIM extended status when its text dialog is confirmed, using the name kept in
 * pendingStatusText. It sets protocol state 9, stores the name, the typed text and the
 * connection's image id for that name on mrimAccount, and saves the pair in the status repository.
 * It then clears the field and pushes the account to the IM service. An offline account connects,
 * with RuntimeExceptions swallowed; a null name does nothing.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.MrimAccount;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class MrimExtStatusApplyListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final View view;
	
	MrimExtStatusApplyListener (ContactListFragment ctx, View textView) {
		super ();
		fragment = ctx;
		view = textView;
	}
	
	public void onClick (DialogInterface dialog, int which) {
		String statusName = fragment.pendingStatusText;

		if (statusName != null) {
			String statusText;
			// Select right account.
			MrimAccount account = fragment.mrimAccount;
			account.setProtocolState(9);

			statusText = ((EditText) view.findViewById (R.id.set_mrim_ext_status_title)).getText ().toString ();
			
			account.setStatusInfo (statusName, statusText, fragment.getIMService().getMrimConnection ().getStatusImageId (statusName));
			// Must run before mrimAccount is nulled on the next line.
			fragment.mrimAccount.getStatusRepository ().putStatus (statusName, statusText);
			fragment.mrimAccount = null;
			
			fragment.getIMService().updateAccount(account);
					
			if (account.isOnline ()) {
				account.setProtocolState(9);
			}else {
				try {
					account.connect ();
				} catch (RuntimeException ex) {}
			}
		}
			 
	}

}
