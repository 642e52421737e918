/*
 * Acts on the choice made in the long-press menu over a search result. It maps the picked row to
 * the id the menu assigned and works on the contact at the stored list position.
 */
package agent.mail.instantmessanger.search;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.mrim.activities.MrimAnketa;
import agent.mail.util.list.ContextMenuAdapter;

import android.content.DialogInterface;
import android.content.Intent;

class SearchActionDialogListener implements DialogInterface.OnClickListener {
	final SearchItemLongClickListener owner;
	final int position;
	final ContextMenuAdapter menu;
	SearchActionDialogListener(SearchItemLongClickListener paramSearchItemLongClickListener,int paramPosition, ContextMenuAdapter paramContextMenuAdapter){
		owner=paramSearchItemLongClickListener;
		position=paramPosition;
		menu=paramContextMenuAdapter;
	}
	public void onClick(DialogInterface dialog, int which){
		// A negative value comes from a dialog button rather than an adapter row, so nothing is
		// done.
		if (which<0){
			return;
		}
		Contact contact=(Contact)owner.results.resultsList.getAdapter().getItem(position);
		// Ids are the ones set when the menu was built. 1 opens the MrimAnketa screen for the
		// contact. 2 creates the contact in the search account and posts event 201 with it. 3
		// reuses or creates the contact, posts event 180 with it, then posts 201 with no object.
		switch((int)menu.getItemId(which)){
			case 1:
				Intent intent=new Intent(owner.results,MrimAnketa.class);
				intent.putExtra("profileid",SearchResults.account.getLogin());
				intent.putExtra("contactid",contact.getId());
				intent.putExtra("contactnickname",contact.getTitle());
				owner.results.startActivity(intent);
				break;
			case 2:
				Contact contact2=SearchResults.account.createContact(contact.getId(),contact.getTitle(),true);
				AgentRuntime.imService.notifyEvent(201,0,0,contact2);
				break;
			case 3:
				Contact contact3 = SearchResults.account.findByKey(contact.getId());
				// Case 3 can run for a result already in the account, so createContact runs only
				// when the lookup finds nothing.
				if (contact3==null){
					contact3=SearchResults.account.createContact(contact.getId(), contact.getTitle(), true);
				}
				AgentRuntime.imService.notifyEvent(180, 0, 0, contact3);
				AgentRuntime.imService.notifyEvent(201, 0, 0, null);
				break;
		}
	}
}
