/*
 * Handles the text entered in the folder search dialog: confirmed non-empty text opens a mailbox
 * listing for that text.
 */
package agent.mail.fragments.compose;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.util.InputResultListener;

import android.widget.Toast;

class FindCallback implements InputResultListener {
    final FolderListFragment folderFragment;

    FindCallback(FolderListFragment folderListFragment) {
        folderFragment = folderListFragment;
    }

    /**
     * Cancelled or null input does nothing; confirmed empty input shows an error toast and calls
     * handlePendingNotification, which opens the same input dialog again with a new callback.
     */
    public final void onResult(boolean ok, String value) {
        if ((ok) && (value != null) && (value.length() > 0))
            folderFragment.switchTo(new MailboxListFragment(value));
        else if ((ok) && (value != null) && (value.length() == 0)) {
            Toast.makeText(AgentRuntime.appContext, R.string.error_incorrect_user_input, Toast.LENGTH_SHORT).show();
            folderFragment.handlePendingNotification();
        }
    }
}
