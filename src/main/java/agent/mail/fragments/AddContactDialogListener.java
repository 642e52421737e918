/*
 * Handles confirmation of the add-contact dialog. It copies the email, name and message fields
 * into the fragment and builds a ResultHolder draft holding them plus the selected group position.
 * If the chosen account is offline, or the input is empty, the draft is kept on the fragment and
 * dialog 420 is shown again with a toast. Otherwise the input is validated and the contact is
 * added to the group at the selected position.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.ContactItem;
import agent.mail.util.MiscUtils;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

class AddContactDialogListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final View rootView;
	final List contacts;

	AddContactDialogListener(ContactListFragment fragment, View rootView, List contacts) {
		this.fragment = fragment;
		this.rootView = rootView;
		this.contacts = contacts;
	}

	public void onClick(DialogInterface dialog, int which) {
	      // Returns before reading any field when the service is not connected, so no draft is
	      // built.
	      if (!fragment.isServiceConnected()) return;

	      final ResultHolder pendingDraft = new ResultHolder((byte) 0);
	      fragment.newContactInput = ((EditText)rootView.findViewById(R.id.add_contact_dialog_email_edit)).getText().toString();
	      fragment.newContactName = ((EditText)rootView.findViewById(R.id.add_contact_dialog_name_edit)).getText().toString();
	      fragment.newContactMessage = ((EditText)rootView.findViewById(R.id.add_contact_dialog_text_edit)).getText().toString();
	      pendingDraft.primary = fragment.newContactInput;
	      pendingDraft.secondary = fragment.newContactName;
	      // This spinner position later indexes the contacts list, so that list must hold the
	      // groups in the spinner's order.
	      pendingDraft.count = fragment.groupSpinner.getSelectedItemPosition();
	      pendingDraft.tertiary = fragment.newContactMessage;

	      fragment.currentAccount = fragment.pendingAccount;
	      // The draft survives only on the paths that reopen dialog 420. Success and invalid input
	      // both clear fragment.pendingDraft.
	      if (!fragment.currentAccount.isOnline()) {
	        fragment.pendingDraft = pendingDraft;
	        fragment.createDialog(420);
	        Toast.makeText(fragment.getActivity(), R.string.account_disconnected, Toast.LENGTH_SHORT).show();
	      } else {
	        fragment.hideSearchPanel();
	        if (!TextUtils.isEmpty(fragment.newContactInput)) {
	          boolean validContact = false;
	          // Input counts as valid if it contains "@" (as in "name@host") or if
	          // MiscUtils.isInteger accepts it (as in "12345"). Input like "abc" gets the
	          // incorrect-data toast.
	          if (fragment.newContactInput.contains("@")) {
	            validContact = true;
	          } else if (MiscUtils.isInteger(fragment.newContactInput)) {
	            validContact = true;
	          }
	          if (!validContact) {
	            Toast.makeText(fragment.getActivity(), R.string.im_add_contact_incorrect_data, Toast.LENGTH_SHORT).show();
	            fragment.pendingDraft = null;
	            return;
	          }
	          ContactListFragment.addContactToGroup(fragment, (ContactItem)contacts.get(pendingDraft.count));
	          fragment.pendingDraft = null;
	          return;
	        }
	        // Reached only when the input field is empty.
	        fragment.pendingDraft = pendingDraft;
	        Toast.makeText(fragment.getActivity(), R.string.error_incorrect_user_input, Toast.LENGTH_SHORT).show();
	        fragment.createDialog(420);
	        return;
	      }
	}
}
