/*
 * Clears all three visibility choices for a contact when the user confirms. The Mrim path sends
 * flags built from three false values, and any other contact sends false for each to its ICQ
 * account. The hosting activity then shows its wait message.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.content.DialogInterface;

class VisibilityUpdateListener implements DialogInterface.OnClickListener {
	final VisContactListFragment fragment;
	final Contact contact;
	VisibilityUpdateListener(VisContactListFragment paramVisContactListFragment,Contact paramContact){
		fragment=paramVisContactListFragment;
		contact=paramContact;
	}
	public void onClick(DialogInterface dialog, int which){
		// getFlags value 1 picks the Mrim account, and the cast then requires the contact to be an
		// MrimContact2.
		if (contact.getFlags()==1){
			MrimContact2 localMrimContact2=(MrimContact2)contact;
			((MrimAccount)contact.getAccount()).setContactFlags(localMrimContact2,localMrimContact2.buildFlags(false,false,false));
		}else{
			IcqContact localIcqContact=(IcqContact)contact;
			((IcqAccount)localIcqContact.getAccount()).updateContactFlags(localIcqContact,false,false,false);
		}
		((VisListActivity)fragment.getActivity()).progress.show(R.string.vislist_wait_message);
	}
}
