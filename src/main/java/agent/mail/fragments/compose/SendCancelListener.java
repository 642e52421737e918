/*
 * Cancel handler set on every progress dialog of the compose screen; backing out of one asks the
 * bound mailbox manager to cancel its pending tasks.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class SendCancelListener implements android.content.DialogInterface.OnCancelListener {
    final MailboxCreateNewFragment fragment;

    SendCancelListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onCancel(DialogInterface dialog) {
        if (fragment.bound && (fragment.boxManager != null)) {
            fragment.boxManager.cancelPendingTasks();
        }
    }
}
