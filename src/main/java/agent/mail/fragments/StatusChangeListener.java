/*
 * Maps the picked status item to a state number and applies it to every account in the IM
 * service's getContacts list. An offline protocol type 2 account gets setProtocolState when the
 * contact list is ready, no MRIM account is online and the status is not offline; every other
 * account gets setMood. A RuntimeException on one account is logged and the loop continues.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

class StatusChangeListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final ContextMenuAdapter adapter;
	
	StatusChangeListener(ContactListFragment ctx, ContextMenuAdapter adt) {
		fragment = ctx;
		adapter = adt;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// User has selected a context menu item.
		if (which >= 0) {
			// Calculate item code.
			int itemCode = (int) adapter.getItemId (which);
			
			// Items not matched below keep this default 2, the same as online; offline maps to 1.
			int status = 2;

			fragment.icqAccount = null;
			
			switch (itemCode) {
				case R.string.icq_contact_status_name_online:
					status = 2;
					break;
					
				case R.string.icq_contact_status_name_away:
					status = 3;
					break;

				case R.string.icq_contact_status_name_invisible:
					status = 4;
					break;

				case R.string.icq_contact_status_name_dnd:
					status = 6;
					break;
					
				case R.string.icq_contact_status_name_offlien:
					status = 1;
					break;
			}

			ArrayList<Account> accounts = (ArrayList<Account>) fragment.getIMService().getContacts();

			for(Account account : accounts) {
				try {
					if(account.getProtocolType() == 2) {
						boolean isOnline = account.isOnline();
						
						boolean autoStatus = fragment.getIMService().isContactListReady();

						int openSessions = fragment.getIMService().countOnlineMrimAccounts();
						
						if(!isOnline && autoStatus && openSessions == 0 && status != 1) {
							((IcqAccount ) account).setProtocolState(status);
						}else{
							account.setMood(status);
						}
					}else {
						account.setMood(status);
					}
				}
				catch (RuntimeException ex) {
					Log.e("ContactsListFragmentIMProfile", ex.getMessage());
				}
			}
		}
	}
}
