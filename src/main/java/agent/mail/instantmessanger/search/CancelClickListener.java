package agent.mail.instantmessanger.search;

import android.view.View;

/**
 * Cancel button handler. It closes the search form without starting a search.
 */
class CancelClickListener implements View.OnClickListener {
    final MrimSearchContacts owner;

    CancelClickListener(MrimSearchContacts contacts) {
        owner = contacts;
    }

    // Handles the click event on the cancel button
    public void onClick(View view) {
        // Close the search window without performing any action
        owner.finish();
    }
}
