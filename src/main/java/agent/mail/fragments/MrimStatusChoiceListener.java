/*
 * Applies the MRIM status picked from the status menu to the account held in the fragment's
 * mrimAccount. The adapter's item id for the position gives the item code. Status items set a
 * state number and connect when offline; offline disconnects; -1 opens the extended-status text
 * dialog; -3 restores the current status. mrimAccount is cleared before the switch and restored
 * only for -1, and a null account skips everything.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.util.list.ContextMenuAdapter;
import agent.mail.util.list.ListItem;

import android.content.DialogInterface;

class MrimStatusChoiceListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final ContextMenuAdapter adapter;
	
	MrimStatusChoiceListener(ContactListFragment ctx, ContextMenuAdapter adt) {
		fragment = ctx;
		adapter = adt;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// User has selected a context menu item.
		if (which >= 0) {
			// Calculate item code.
			int itemCode = (int) adapter.getItemId(which);
			
			// Select right account.
			MrimAccount account = fragment.mrimAccount;
			fragment.mrimAccount = null;
			
			if (account != null) {
				switch (itemCode) {
					case R.string.mrim_contact_status_name_online:
						// State numbers: online 2, away 3, invisible 4, chat-ready 5, dnd 6;
						// unlike the ICQ menu, updateAccount is not called, and connect errors are
						// printed.
						account.setProtocolState(2);
						
						if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) { ex.printStackTrace (); }
						break;
						
					case R.string.mrim_contact_status_name_away:
						account.setProtocolState(3);
						
						if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) { ex.printStackTrace (); }
						break;

					case R.string.mrim_contact_status_name_invisible:
						account.setProtocolState(4);
						
						if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) { ex.printStackTrace (); }
						break;

					case R.string.mrim_contact_status_name_dnd:
						account.setProtocolState(6);
						
						if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) { ex.printStackTrace (); }
						break;
						
					case R.string.mrim_contact_status_name_chatready:
						account.setProtocolState(5);
						
						if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) { ex.printStackTrace (); }
						break;
						
					case R.string.mrim_contact_status_name_offline:
						account.disconnect();
						break;
						
					// For -1 the list item's tag holds the status name, saved with the restored
					// account for MrimExtStatusApplyListener, which reads both fields.
					case -1:
						fragment.mrimAccount = account;
						ListItem listItem = (ListItem) adapter.getItem (which);
						fragment.pendingStatusText = (String) listItem.tag;
						
						fragment.createDialog(35);
						break;
						
					case -3:
						// Restore the current status and reconnect.
						try {
							account.setProtocolState(account.getStatus());
							
							account.connect ();
						}
						catch (RuntimeException ex) {
							ex.printStackTrace();
						}
						
						break;
				}
			}
		}
	}
}
