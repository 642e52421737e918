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
			IcqAccount account = fragment.pendingIcqAccount;
			fragment.pendingIcqAccount = null;
			
			switch (itemCode) {
				case R.string.icq_contact_status_name_online:
					account.setStatus(2);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect(); } catch (java.io.IOException ex) {}
					break;
					
				case R.string.icq_contact_status_name_away:
					account.setStatus(3);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect(); } catch (java.io.IOException ex) {}
					break;

				case R.string.icq_contact_status_name_invisible:
					account.setStatus(4);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect(); } catch (java.io.IOException ex) {}
					break;

				case R.string.icq_contact_status_name_dnd:
					account.setStatus(6);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect(); } catch (java.io.IOException ex) {}
					break;
					
				case R.string.icq_contact_status_name_na:
					account.setStatus(9);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (java.io.IOException ex) {}
					break;
					
				case R.string.icq_contact_status_name_busy:
					account.setStatus(10);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (java.io.IOException ex) {}
					break;
					
				case R.string.icq_contact_status_name_evil:
					account.setStatus(11);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (java.io.IOException ex) {}
					break;
					
				case R.string.icq_contact_status_name_depression:
					account.setStatus(12);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (java.io.IOException ex) {}
					break;
					
				case R.string.icq_contact_status_name_home:
					account.setStatus(13);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (java.io.IOException ex) {}
					break;
					
				case R.string.icq_contact_status_name_work:
					account.setStatus(14);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (java.io.IOException ex) {} 
					break;
					
				case R.string.icq_contact_status_name_lunch:
					account.setStatus(15);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (java.io.IOException ex) {}
					break;
					
				case R.string.icq_contact_status_name_offlien:
					account.disconnect();
					break;
					
				case R.string.icq_contact_status_name_private_status_submenu:
					fragment.createDialog(23);
					fragment.pendingIcqAccount = account;
					break;
					
				case R.string.icq_contact_status_name_chatready:
					account.setStatus(5);
					fragment.getIMService().removeFromList(account);
					
					if (!account.isOnline()) try { account.connect (); } catch (java.io.IOException ex) {} 
					break;
					
				
				case R.string.icq_contact_status_name_extened:
						fragment.pendingIcqAccount = account;
						fragment.createDialog(37);
					break;
					
				case -3:
					// Restore the current status and reconnect.
					try {
						account.setStatus(account.getStatus());
						
						account.connect ();
					}
					catch (IOException ioEx) {
						ioEx.printStackTrace();
					}
					
					break;
			}
		}
	}
}
