package agent.mail.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contact list by the text typed in the search panel.
 */
class SearchTextWatcher implements TextWatcher {

	final ContactListFragment fragment;

	SearchTextWatcher(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void afterTextChanged(Editable text) {
		if (fragment.contactAdapter != null && fragment.contactAdapter.isFiltering()) {
			fragment.contactAdapter.getFilter().filter(text);
		}
	}

	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
