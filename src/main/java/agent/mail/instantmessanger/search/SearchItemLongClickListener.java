/*
 * Builds a context menu for a long-pressed search result and shows it in a dialog whose row clicks
 * go to SearchActionDialogListener.
 */
package agent.mail.instantmessanger.search;

import agent.mail.R;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.util.list.ContextMenuAdapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class SearchItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final SearchResults results;
	SearchItemLongClickListener(SearchResults paramSearchRequest){
		results=paramSearchRequest;
	}
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		ContextMenuAdapter menu=new ContextMenuAdapter(results);
		menu.addItem(R.string.search_results_action_info,R.drawable.ic_contact_info,1);
		MrimContact2 contact=(MrimContact2)results.resultsList.getAdapter().getItem(position);
		// The add item, id 2, appears only when the search account has no contact with this id.
		// The dialog row index therefore does not map to a fixed id, which is why the menu itself
		// is handed to the listener for the lookup.
		if (SearchResults.account.findByKey(contact.getId())==null){
			menu.addItem(R.string.add_contact_to_contact_list,R.drawable.ic_contactlist_contacts,2);
		}
		menu.addItem(R.string.search_results_action_chat,R.drawable.ic_message_incoming,3);
		(new AlertDialog.Builder(results)).setAdapter(menu,new SearchActionDialogListener(this,position,menu)).show();
		// Returning true marks the long press as handled.
		return true;
	}
}
