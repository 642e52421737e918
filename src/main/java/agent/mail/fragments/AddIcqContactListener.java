/*
 * Accepts a pending ICQ authorization contact. If its account is offline, the contact is
 * re-enqueued on the fragment. It then removes the contact's uin from the account, counts an add,
 * builds a fresh IcqContact for the same id and account, makes that account pending and opens
 * dialog 420.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.icq.IcqContact;

import android.content.DialogInterface;

class AddIcqContactListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	AddIcqContactListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    if (!fragment.pendingAuthContact.getAccount().isOnline()) {
	      fragment.enqueueEvent(
	    		  fragment.pendingAuthContact);
	    }
	    fragment.pendingAuthContact.getAccount().removeAccountUin(fragment.pendingAuthContact.getContactId());
	    fragment.pendingAuthContact.getAccount().countContactAdd();
	    fragment.pendingDraftContact =
	    	new IcqContact(fragment.pendingAuthContact.getContactId(),
	    			fragment.pendingAuthContact.getAccount(), -1, -1, false);
	    fragment.pendingAccount = fragment.pendingDraftContact.getAccount();
	    fragment.createDialog(420);
	}
}
