/*
 * Confirms the prompt shown for contacts that canInvite. It clears the group flags for the contact
 * on its account and shows the wait message on the hosting activity.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContactGroup;

import android.content.DialogInterface;

class ContactUnblockListener implements DialogInterface.OnClickListener {
	final VisContactListFragment fragment;
	final Contact contact;
	ContactUnblockListener(VisContactListFragment paramVisContactListFragment,Contact paramContact){
		fragment=paramVisContactListFragment;
		contact=paramContact;
	}
	public void onClick(DialogInterface dialog,int which){
		// The contact must be an MrimContactGroup, its account an MrimAccount and the host a
		// VisListActivity, or the casts throw.
		MrimContactGroup localGroup=(MrimContactGroup)contact;
		((MrimAccount)contact.getAccount()).setGroupFlags(localGroup,false);
		((VisListActivity)fragment.getActivity()).progress.show(R.string.vislist_wait_message);
	}
}
