package agent.mail.fragments;

import agent.mail.util.list.ContextMenuAdapter;
import agent.mail.util.list.ListItem;

import android.content.DialogInterface;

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
			
			if (listItem.code < 0) {
				// Reset ICQ status
				fragment.pendingIcqAccount.setExtStatus (-1, "");
				fragment.pendingIcqAccount.syncStatus ();
				fragment.pendingIcqAccount.updateExtStatus ();
				fragment.pendingIcqAccount.setStatusText (null);
				fragment.getIMService().removeFromList(fragment.pendingIcqAccount);
				
				fragment.pendingIcqAccount = null;
			}else {
			// Save the selected status and fire up status text dialog
			fragment.pendingStatusIndex = which;
			fragment.createDialog(38);
		}
     }				
	}
}
