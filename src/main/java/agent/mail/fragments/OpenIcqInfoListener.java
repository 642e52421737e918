/*
 * Re-enqueues the pending ICQ auth contact in every case, then opens ICQUserInfoForm for it. The
 * form receives the account login as profileid and the contact id as contactid.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.icq.activities.ICQUserInfoForm;

import android.content.DialogInterface;
import android.content.Intent;

class OpenIcqInfoListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	OpenIcqInfoListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    fragment.enqueueEvent(fragment.pendingAuthContact);
	    Intent intent = new Intent();
	    intent.setClass(fragment.getActivity(), ICQUserInfoForm.class);
	    intent.putExtra("profileid", fragment.pendingAuthContact.getAccount().getLogin());
	    intent.putExtra("contactid", fragment.pendingAuthContact.getContactId());
	    fragment.startActivity(intent);
	}
}
