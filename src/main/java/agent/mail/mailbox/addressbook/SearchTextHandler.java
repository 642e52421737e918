package agent.mail.mailbox.addressbook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the address book by the text typed in the search toolbar.
 */
class SearchTextHandler implements TextWatcher {

    final AddressbookActivity activity;

    SearchTextHandler(AddressbookActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable text) {
        if (activity.mAdapter != null) {
            activity.mAdapter.getFilter().filter(text);
        }
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
