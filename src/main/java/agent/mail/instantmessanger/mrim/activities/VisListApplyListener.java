/*
 * Confirm listener that rewrites the chat contact's flags. It keeps highlighted and muted as they
 * are, passes true as the third buildFlags argument and sends the result through the contact's
 * MrimAccount.setContactFlags.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.content.DialogInterface;

/**
 * Click listener that sets the contact's third visibility flag
 *
 */
class VisListApplyListener implements DialogInterface.OnClickListener {
    final MrimChatActivity activity;

    VisListApplyListener(MrimChatActivity activity) {
        this.activity = activity;

    }

    public void onClick(DialogInterface dialogInterface, int index) {
        // activity.contact must be an MrimContact2 whose account is an MrimAccount, or a cast
        // throws.
        MrimContact2 contact = (MrimContact2) activity.contact;
        ((MrimAccount) contact.getAccount()).setContactFlags(contact, contact.buildFlags(contact.highlighted, contact.muted, true));
    }
}
