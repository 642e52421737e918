package agent.mail.fragments;

import agent.mail.util.list.ContextMenuAdapter;
import agent.mail.util.list.ListItem;

import android.content.DialogInterface;

/**
 * Handles status-list picks for fragment.icqAccount.
 */
class ContactSelectListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;
	final ContextMenuAdapter adapter;
	
	ContactSelectListener(ContactListFragment ctx, ContextMenuAdapter adt) {
		fragment = ctx;
		adapter = adt;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// User has selected a context menu item.
		if (which >= 0) {

			ListItem listItem = (ListItem) adapter.getItem(which);
			
			// A negative item id resets the status, resends client info and status, clears the
			// text, then drops icqAccount.
			if (listItem.id < 0) {
				// Reset ICQ status
				fragment.icqAccount.setStatusInfo (-1, "");
				fragment.icqAccount.sendClientInfo ();
				fragment.icqAccount.sendOwnStatus ();
				fragment.icqAccount.setStatusText (null);
				fragment.getIMService().updateAccount(fragment.icqAccount);
				
				fragment.icqAccount = null;
			}else {
			// Save the selected status and fire up status text dialog
			fragment.pendingStatusIndex = which;
			fragment.createDialog(38);
		}
     }				
	}
}
