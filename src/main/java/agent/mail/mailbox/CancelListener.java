/*
 * When a dialog is cancelled, tells the mailbox manager to cancel its pending tasks, but only if
 * the activity has both a progress dialog and a manager.
 */
package agent.mail.mailbox;

import android.content.DialogInterface;

class CancelListener implements android.content.DialogInterface.OnCancelListener {
    final CreateNewMailActivity activity;

    CancelListener(CreateNewMailActivity owner) {
        activity = owner;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        // Both null checks make a cancel that arrives with no progress dialog or no connected
        // manager do nothing.
        if (activity.progressDialog != null && activity.mailboxManager != null)
            activity.mailboxManager.cancelPendingTasks();
    }
}
