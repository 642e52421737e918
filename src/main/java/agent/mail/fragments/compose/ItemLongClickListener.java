/*
 * Shows the action menu for the long-pressed message and always reports the press as handled, so
 * the list does not also fire an item click.
 */
package agent.mail.fragments.compose;

import agent.mail.mailbox.MailMessage;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MailboxListFragment fragment;
	
	ItemLongClickListener(MailboxListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(fragment.adapter != null) {
        	MailMessage item = fragment.adapter.getItemAt(position);
        	fragment.showMessageMenu(item);
        }
		// Returned even when there is no adapter, so the long press is consumed either way.
		return true;
    }
}
