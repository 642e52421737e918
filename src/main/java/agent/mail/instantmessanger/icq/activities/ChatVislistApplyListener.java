/*
 * Resends the contact's flags through its account: the highlighted and muted values go as they
 * stand, and true goes in the fourth slot, which ChatVisibilityChoiceListener fills from
 * contact.typing.
 */
package agent.mail.instantmessanger.icq.activities;

import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;

import android.content.DialogInterface;

class ChatVislistApplyListener implements DialogInterface.OnClickListener {
    final ICQChatActivity activity;
    
    ChatVislistApplyListener(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IcqContact contact = activity.contact;
        IcqAccount account = (IcqAccount) contact.getAccount();
        account.updateContactFlags(contact, contact.highlighted, contact.muted, true);
    }
}
