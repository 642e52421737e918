/*
 * Applies a new name typed in the rename dialog to the contact the fragment kept in
 * pendingContactForMove, clearing that field first. Flags 1 contacts go through the static
 * IMService.addContactWithGroup with their MRIM account. Flags 2 contacts get updateContactName on
 * their ICQ account, followed by an indeterminate progress dialog stored in progressDialog4. An
 * empty name, or any other flags value, changes nothing.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class RenameContactListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final View view;
	
	RenameContactListener(ContactListFragment ctx, View textView) {
		super();
		fragment = ctx;
		view = textView;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Take the contact being renamed.
		Contact selContact = fragment.pendingContactForMove;
		fragment.pendingContactForMove = null;
		
		if (selContact.getFlags() == 1) {
			MrimContact2 cnt = (MrimContact2) selContact;
			String nickname = ((EditText) view.findViewById(R.id.rename_contact_new_name_edit)).
				getEditableText().toString();
			// Check the new name.
			if (nickname != null && nickname.length() > 0) {
				fragment.getIMService();
				// The new nickname travels with the existing contact; the call is static on
				// IMService, not on the service instance.
				IMService.addContactWithGroup((MrimAccount) cnt.getAccount(), cnt, nickname);
			}
		}
		else if (selContact.getFlags() == 2) {
			IcqContact cnt = (IcqContact) selContact;
			String nickname = ((EditText) view.findViewById(R.id.rename_contact_new_name_edit)).
					getEditableText().toString();
	
			if (nickname != null && nickname.length() > 0) {
				((IcqAccount) cnt.getAccount()).updateContactName(cnt, nickname);
				String caption = fragment.getString (R.string.string_mailru_mobile_agent);
				String text = fragment.getString (R.string.operation_in_progress);
				
	    		// Shown only after updateContactName has returned.
	    		fragment.progressDialog4 = ProgressDialog.show (fragment.getActivity(), caption, text, true);
			}

		}	
	}
	
}
