/*
 * Starts a search from the find dialog's text field. It saves the current folder id and title and
 * switches the fragment into search mode.
 */
package agent.mail.fragments.compose;

import agent.mail.R;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class FindDialogListener implements DialogInterface.OnClickListener {
	final MailboxListFragment fragment;
	final View dialogView;
	
	FindDialogListener(MailboxListFragment fragment, View dialogView) {
		this.fragment = fragment;
		this.dialogView = dialogView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//do find action
		String query = ((EditText) dialogView.findViewById(R.id.blogostatus_my_message_edit)).getEditableText().toString();
		
		// These fields must be set before openFolder, because openFolder passes searchMode and
		// searchQuery to the new adapter's filter.
		fragment.searchMode = true;
		fragment.searchQuery = query;
		fragment.savedFolderId = fragment.folderId;
		fragment.savedTitle = fragment.title;
		fragment.openFolder(fragment.getString(R.string.search_results));
	}
}
