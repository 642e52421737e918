/*
 * Yes-button handler for the not-connected prompt. It asks the contact's own account to connect
 * and discards any RuntimeException, so the click handler returns normally.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.instantmessanger.Contact;

import android.content.DialogInterface;

import java.io.IOException;

class ContactReconnectListener implements DialogInterface.OnClickListener {
	final VisContactListFragment fragment;
	final Contact contact;
	ContactReconnectListener(VisContactListFragment paramVisContactListFragment, Contact paramContact){
		fragment=paramVisContactListFragment;
		contact=paramContact;
	}
	public void onClick(DialogInterface dialog, int which){
		try{
			contact.getAccount().connect();
		}catch (RuntimeException h){}
	}
}
