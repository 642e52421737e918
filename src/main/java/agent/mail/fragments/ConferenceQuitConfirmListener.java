/*
 * Yes handler for the conference quit confirmation. It uses the chat, account and group that
 * ContactActionClickListener captured when it built the dialog.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class ConferenceQuitConfirmListener implements DialogInterface.OnClickListener {
    final ContactActionClickListener parent;

    ConferenceQuitConfirmListener(ContactActionClickListener p) {
        parent = p;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chat may be null, so the service update is skipped, but addGroup still runs on the
        // group.
        if (parent.chat != null)
            parent.fragment.getIMService().updateMessage(parent.chat);
        parent.profile.addGroup(parent.contact);
    }
}
