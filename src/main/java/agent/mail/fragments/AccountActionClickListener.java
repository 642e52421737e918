/*
 * Dialog click handler that updates the flags of the contact held in the owner's vislistContact
 * field. The contact's flag value picks the account type: 1 is handled as an MRIM contact and 2 as
 * an ICQ contact. In both branches the existing highlighted and muted values are passed through
 * unchanged and the third flag is forced to true.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.content.DialogInterface;

class AccountActionClickListener implements DialogInterface.OnClickListener {

    final ContactListFragment owner;

    AccountActionClickListener(ContactListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other flag value does nothing; the casts assume the value matches the contact's
        // concrete class.
        if (owner.vislistContact.getFlags() == 1) {
            MrimContact2 contact = (MrimContact2) owner.vislistContact;
            MrimAccount mailBox = (MrimAccount) contact.getAccount();
            mailBox.setContactFlags(contact, contact.buildFlags(contact.highlighted, contact.muted, true));
        } else if (owner.vislistContact.getFlags() == 2) {
            IcqContact icqContact = (IcqContact) owner.vislistContact;
            IcqAccount activeMailBox = (IcqAccount) icqContact.getAccount();
            activeMailBox.updateContactFlags(icqContact, icqContact.highlighted, icqContact.muted, true);
        }
    }
}
