/*
 * Opens the message at the tapped row. Taps that arrive before the fragment has an adapter are
 * ignored.
 */
package agent.mail.fragments.compose;

import agent.mail.mailbox.MailMessage;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final MailboxListFragment fragment;
	
	ItemClickListener(MailboxListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(fragment.adapter != null) {
        	// openMessage itself does nothing for a null item.
        	MailMessage item = fragment.adapter.getItemAt(position);
        	fragment.openMessage(item);
        }
	}
}
