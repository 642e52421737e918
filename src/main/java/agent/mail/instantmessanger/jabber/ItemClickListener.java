/*
 * Opens the context menu of the tapped chat row.
 */
package agent.mail.instantmessanger.jabber;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final JabberChatActivity activity;
	ItemClickListener(JabberChatActivity new_a)
	{
		activity = new_a;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.openContextMenu(view);
	}
}
