/*
 * No button of the discard confirmation; the click does nothing, so the draft stays open for
 * editing.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class KeepEditingListener implements android.content.DialogInterface.OnClickListener {
    final MailboxCreateNewFragment fragment;

    KeepEditingListener(MailboxCreateNewFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
