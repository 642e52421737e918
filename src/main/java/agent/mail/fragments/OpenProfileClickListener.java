/*
 * Re-enqueues the pending MRIM auth request, then opens MrimAnketa for that contact. It passes the
 * account login as profileid, plus the contact id and nickname.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.activities.MrimAnketa;

import android.content.DialogInterface;
import android.content.Intent;

class OpenProfileClickListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	OpenProfileClickListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.enqueueEvent(fragment.pendingAuthRequest);
	    Intent intent = new Intent();
	    intent.setClass(fragment.getActivity(), MrimAnketa.class);
	    intent.putExtra("profileid", fragment.pendingAuthRequest.getAccount().getLogin());
	    intent.putExtra("contactid", fragment.pendingAuthRequest.getContactId());
	    intent.putExtra("contactnickname", fragment.pendingAuthRequest.getNickname());
	    fragment.startActivity(intent);
	}
}
