/*
 * Handles a pick in the contact context menu dialog by acting on the fragment's selectedContact.
 * The adapter's item id for the position gives an item code that matches a string resource id.
 * Contacts whose account has protocol type 3 go to the Jabber account's onMenuAction with that
 * code. Every other contact goes through the switch, which mostly parks the contact in a pending
 * field of the fragment and then calls createDialog with a number, so that dialog's handler can
 * read the contact back; dialog 16 replaces actions that need an online account.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.ContactListNode;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.icq.IcqContact;
import agent.mail.instantmessanger.icq.activities.ICQChatHistory;
import agent.mail.instantmessanger.icq.activities.ICQUserInfoForm;
import agent.mail.instantmessanger.jabber.JabberAccount;
import agent.mail.instantmessanger.jabber.JabberContactEntry;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.activities.MrimAnketa;
import agent.mail.instantmessanger.mrim.activities.MrimChatActivity;
import agent.mail.instantmessanger.mrim.activities.MrimChatHistory;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

class ContactMenuListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final ContextMenuAdapter adapter;
	
	ContactMenuListener(ContactListFragment ctx, ContextMenuAdapter adt) {
		fragment = ctx;
		adapter = adt;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// User has selected a context menu item.
		if (which >= 0) {
			// Calculate item code.
			int itemCode = (int) adapter.getItemId(which);
			
			if (fragment.selectedContact.getAccount ().getProtocolType () == 3) {
				((JabberAccount) fragment.selectedContact.getAccount ()).onMenuAction ((JabberContactEntry) fragment.selectedContact, itemCode);
				// Returning here skips the refreshAdapter call at the end, which every other path
				// reaches, including a negative position.
				return;
			}
			else {
			
				// Select right account.
				boolean online = (fragment.pendingAccount = fragment.selectedContact.getAccount()).isOnline();
				
				// pendingAccount now holds the selected contact's account for any dialog opened
				// below, and online is read once here rather than per case.
				switch (itemCode) {
					// Flags 1 casts to MrimContact2 for dialog 17. Otherwise only type 2 contacts,
					// cast to IcqContact, open dialog 36, and anything else does nothing.
					case R.string.show_microblog:
						int flags = fragment.selectedContact.getFlags();
						if (flags == 1) {
							fragment.pendingMailruContact = (MrimContact2) fragment.selectedContact;
							fragment.createDialog(17);
						}
						else {
							if (fragment.selectedContact.getType() == 2) {
								fragment.pendingMicroblogContact = (IcqContact) fragment.selectedContact;
								fragment.createDialog(36);
							}
						}
						break;
					// Flags 1 fills pendingContactForAdd and flags 2 fills pendingDraftContact,
					// but dialog 420 opens for any flags value while online.
					case R.string.add_contact_to_contact_list:
						if (online) {
							if (fragment.selectedContact.getFlags() == 1) {
								fragment.pendingContactForAdd = (MrimContact2) fragment.selectedContact;
							}
							else if (fragment.selectedContact.getFlags() == 2) {
								fragment.pendingDraftContact = (IcqContact) fragment.selectedContact;
							}
							fragment.pendingAccount = fragment.selectedContact.getAccount();
							fragment.createDialog(420);
						}
						else 
							fragment.createDialog (16);
						break;
			
					// Type 1 starts MrimAnketa, and type 2 starts ICQUserInfoForm with request
					// code 1 so the fragment receives a result. Both pass the account name,
					// contact id and title, and other types open nothing.
					case R.string.contact_list_contact_details:
						if (fragment.selectedContact.getType() == 1) {
							Intent i = new Intent();
							i.setClass(fragment.getActivity(), MrimAnketa.class);
							i.putExtra("profileid",fragment.selectedContact.getAccountName());
							i.putExtra("contactid",fragment.selectedContact.getId());
							i.putExtra("contactnickname", fragment.selectedContact.getTitle());
							fragment.startActivity(i);
						}
						else
						if (fragment.selectedContact.getType() == 2) {
							Intent i = new Intent(fragment.getActivity(), ICQUserInfoForm.class);
							i.putExtra("profileid", fragment.selectedContact.getAccountName());
							i.putExtra("contactid", fragment.selectedContact.getId());
		          			i.putExtra("contactnickname", fragment.selectedContact.getTitle());

		          			fragment.startActivityForResult(i, 1);
						}
						
						break;
						
					// The cast has no type check, so this item may only be offered for IcqContact
					// entries or a ClassCastException follows.
					case R.string.contact_list_client_details:
						fragment.selectedIcqContact = (IcqContact) fragment.selectedContact;
						fragment.createDialog(39);
						break;
						
					// profileid here is the account login, whereas the details and history items
					// pass getAccountName.
					case R.string.contact_list_send_sms:
						if (online) {
							// Open the chat screen in SMS mode.
							String accName = fragment.selectedContact.getAccount().getLogin();

							Intent i = new Intent();
							i.setClass(fragment.getActivity(), MrimChatActivity.class);
							i.putExtra("profileid",accName);
							i.putExtra("contactid",fragment.selectedContact.getId());
							i.putExtra("startSmsSend", true);
							
							fragment.startActivity(i);

						}
						else
							fragment.createDialog (16);
						break;
					// The service builds a node from protocol type, login and contact id, then
					// updateMessage is given that node; this runs online or offline.
					case R.string.contact_list_close_chat:
						ContactListNode node = fragment.getIMService().createMessage(fragment.selectedContact.getAccount().getProtocolType(), 
																	   fragment.selectedContact.getAccount().getLogin(),
																	   fragment.selectedContact.getId());
						fragment.getIMService().updateMessage(node);
						break;
					case R.string.contact_list_history:
						Intent ih = new Intent();
						if(fragment.selectedContact.getType() == 1)
							ih.setClass(fragment.getActivity(), MrimChatHistory.class);
						else if(fragment.selectedContact.getType() == 2)
							ih.setClass(fragment.getActivity(), ICQChatHistory.class);
						ih.putExtra("profileid",fragment.selectedContact.getAccountName());
						ih.putExtra("contactid",fragment.selectedContact.getId());
						fragment.startActivity(ih);
						break;
		
					// RenameContactListener reads pendingContactForMove back when dialog 9 is
					// confirmed.
					case R.string.contact_action_rename:
							
							if (online) {
								fragment.pendingContactForMove = fragment.selectedContact;
								fragment.createDialog(9);
							}
							else {
								fragment.createDialog (16);
							}
						break;
					
					// This item and vislist_item_ignore both set vislistContact, then open dialog
					// 200 or 201 respectively, or 16 when offline.
					case R.string.contact_action_vislist:
						fragment.vislistContact = fragment.selectedContact;
						fragment.createDialog(online ? 200 : 16);
						break;
		
					// An offline contact can still be deleted if it supportsVoice;
					// DeleteContactListener reads pendingContactForDelete.
					case R.string.contact_action_delete:
						if (online || fragment.selectedContact.supportsVoice()) {
							fragment.pendingContactForDelete = fragment.selectedContact;
							fragment.createDialog(11);
						}
						else {
							fragment.createDialog (16);
						}
						break;
					// Flags 1 sends the authorization text through setContactStatusText on the
					// MRIM account, and flags 2 calls removeFromServer on the ICQ account. The
					// toast shows for any flags value once online, with duration 0, which is
					// Toast.LENGTH_SHORT.
					case R.string.contact_action_mrim_request_authorization:
						if (online) {
							if (fragment.selectedContact.getFlags() == 1) {
								((MrimAccount) fragment.selectedContact.getAccount()).setContactStatusText((MrimContact2) fragment.selectedContact, fragment.getString (R.string.authorization_request_text));
							} else if (fragment.selectedContact.getFlags() == 2) {
								((IcqAccount) fragment.selectedContact.getAccount()).removeFromServer ((IcqContact) fragment.selectedContact);
							}
							Toast.makeText(fragment.getActivity (), R.string.authorization_request_sent, 0).show(); 
						}
						else {
							fragment.createDialog (16);
						}
						break;
						
					case R.string.vislist_item_ignore:
						fragment.vislistContact = fragment.selectedContact;
						fragment.createDialog(online ? 201 : 16);
						break;
	
				}
			}
		}
		
		// Refresh the menu state.
		fragment.refreshAdapter();
	}
}
