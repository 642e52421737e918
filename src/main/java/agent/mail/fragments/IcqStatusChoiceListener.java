/*
 * Applies the ICQ status picked in the status menu to the account the fragment kept in icqAccount.
 * The adapter's item id for the position gives the item code. Most codes set a protocol state
 * number, push the account to the IM service and connect it if offline; others disconnect, open a
 * further dialog, or restore the current status. icqAccount is cleared before the switch and put
 * back only for the two items that open another dialog, so those dialogs can still reach the
 * account.
 */
package agent.mail.fragments;

import agent.mail.R;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;

import java.io.IOException;

class IcqStatusChoiceListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final ContextMenuAdapter adapter;
	
	IcqStatusChoiceListener(ContactListFragment ctx, ContextMenuAdapter adt) {
		fragment = ctx;
		adapter = adt;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// User has selected a context menu item.
		if (which >= 0) {
			// Calculate item code.
			int itemCode = (int) adapter.getItemId(which);
			
			// Select right account.
			IcqAccount account = fragment.icqAccount;
			fragment.icqAccount = null;
			
			switch (itemCode) {
				case R.string.icq_contact_status_name_online:
					// State numbers per item: online 2, away 3, invisible 4, chat-ready 5, dnd 6,
					// na 9, busy 10, evil 11, depression 12, home 13, work 14, lunch 15.
					account.setProtocolState(2);
					fragment.getIMService().updateAccount(account);
					
					// A RuntimeException from connect is swallowed, so the chosen state stays set
					// and saved even when connecting fails; each status case below repeats this.
					if (!account.isOnline()) try { account.connect(); } catch (RuntimeException ex) {}
					break;
					
				case R.string.icq_contact_status_name_away:
					account.setProtocolState(3);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect(); } catch (RuntimeException ex) {}
					break;

				case R.string.icq_contact_status_name_invisible:
					account.setProtocolState(4);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect(); } catch (RuntimeException ex) {}
					break;

				case R.string.icq_contact_status_name_dnd:
					account.setProtocolState(6);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect(); } catch (RuntimeException ex) {}
					break;
					
				case R.string.icq_contact_status_name_na:
					account.setProtocolState(9);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) {}
					break;
					
				case R.string.icq_contact_status_name_busy:
					account.setProtocolState(10);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) {}
					break;
					
				case R.string.icq_contact_status_name_evil:
					account.setProtocolState(11);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) {}
					break;
					
				case R.string.icq_contact_status_name_depression:
					account.setProtocolState(12);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) {}
					break;
					
				case R.string.icq_contact_status_name_home:
					account.setProtocolState(13);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) {}
					break;
					
				case R.string.icq_contact_status_name_work:
					account.setProtocolState(14);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) {} 
					break;
					
				case R.string.icq_contact_status_name_lunch:
					account.setProtocolState(15);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) {}
					break;
					
				case R.string.icq_contact_status_name_offlien:
					// Offline only disconnects; it neither sets a protocol state nor calls
					// updateAccount.
					account.disconnect();
					break;
					
				case R.string.icq_contact_status_name_private_status_submenu:
					// Here the account is restored after createDialog(23) is called, the reverse
					// order of the extended-status case below.
					fragment.createDialog(23);
					fragment.icqAccount = account;
					break;
					
				case R.string.icq_contact_status_name_chatready:
					account.setProtocolState(5);
					fragment.getIMService().updateAccount(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (RuntimeException ex) {} 
					break;
					
				
				case R.string.icq_contact_status_name_extened:
						fragment.icqAccount = account;
						fragment.createDialog(37);
					break;
					
				// Item id -3 reapplies getStatus as the protocol state and connects even if
				// already online, printing any RuntimeException.
				case -3:
					// Restore the current status and reconnect.
					try {
						account.setProtocolState(account.getStatus());
						
						account.connect ();
					}
					catch (RuntimeException ioEx) {
						ioEx.printStackTrace();
					}
					
					break;
			}
		}
	}
}
