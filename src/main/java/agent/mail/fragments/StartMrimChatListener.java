/*
 * Accepts a pending MRIM authorization request. If its account is offline, the request is
 * re-enqueued. It then builds a new MrimContact2 with the request's account, contact id and
 * nickname, the other arguments set to -1 or null. That contact's account becomes pending and
 * dialog 420 opens.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.MrimContact2;

import android.content.DialogInterface;

class StartMrimChatListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	StartMrimChatListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    if (!fragment.pendingAuthRequest.getAccount().isOnline()) {
	      fragment.enqueueEvent(
	    		  fragment.pendingAuthRequest);
	    }
	    fragment.pendingContactForAdd =
	    	new MrimContact2(fragment.pendingAuthRequest.getAccount(), -1, -1,
	    			fragment.pendingAuthRequest.getContactId(),
	    			fragment.pendingAuthRequest.getNickname(), -1,
	    			null, null, null, null, null);
	    fragment.pendingAccount = fragment.pendingContactForAdd.getAccount();
	    fragment.createDialog(420);
	}
}
