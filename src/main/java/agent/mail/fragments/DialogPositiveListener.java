/*
 * Dialog button handler that clears the fragment's queueBusy flag before calling
 * processEventQueue, so the queue is no longer marked busy when processing resumes.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class DialogPositiveListener implements DialogInterface.OnClickListener {
    final ContactListFragment fragment;
    DialogPositiveListener(ContactListFragment f) {
      fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int that) {
        fragment.queueBusy = false;
        fragment.processEventQueue();
    }
}
