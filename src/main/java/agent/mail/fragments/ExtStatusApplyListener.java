/*
 * Applies an ICQ extended status when its text dialog is confirmed. The status index comes from
 * pendingStatusIndex and the text from the view's edit field; both are stored on the fragment's
 * icqAccount and in its status texts. The field is then cleared and the account pushed to the IM
 * service. An online account sends client info and status and refreshes; an offline one shows
 * dialog 16 with the account pending. A negative index does nothing.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.icq.IcqAccount;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class ExtStatusApplyListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final View view;
	
	ExtStatusApplyListener (ContactListFragment ctx, View textView) {
		super ();
		fragment = ctx;
		view = textView;
	}
	
	public void onClick (DialogInterface dialog, int which) {
		int indx = fragment.pendingStatusIndex;

		if (indx >= 0) {
			String statusText;
			// Select right account.
			IcqAccount account = fragment.icqAccount;

			statusText = ((EditText) view.findViewById (R.id.set_mrim_ext_status_title)).getText ().toString ();
			
			account.setStatusInfo (indx , statusText);
			account.getStatusTexts ().setText (indx, statusText);
			fragment.icqAccount = null;

			fragment.getIMService().updateAccount(account);
					
			if (account.isOnline ()) {
				account.sendClientInfo ();
				account.sendOwnStatus ();
				account.setStatusText (statusText);
				account.refreshStatus ();
			}else {
				fragment.pendingAccount = account;
				fragment.createDialog (16);
			}
		}
			 
	}

}
