/*
 * Shows search hits in the contact list's row style. Each raw ContactData entry is wrapped in an
 * MrimContact2 bound to the search account and inserted into a sorted list that backs the adapter.
 * Display settings come from the shared contact list adapter, with status hidden and avatars
 * shown.
 */
package agent.mail.instantmessanger.search;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.activities.contactlist.ContactListAdapter;
import agent.mail.instantmessanger.activities.contactlist.ContactListItem2;
import agent.mail.instantmessanger.activities.contactlist.SortedContactList;
import agent.mail.instantmessanger.mrim.ContactData;
import agent.mail.instantmessanger.mrim.MrimContact2;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchResultsAdapter extends ContactListAdapter {
	private Account account;
	private ArrayList contacts;

	public SearchResultsAdapter(Account paramHost, ArrayList paramArrayList){
		// Text size is read from the contact_list_text_size_new preference as an int, with 32 when
		// it is unset.
		super(AgentRuntime.contactListAdapter,Integer.parseInt(AgentRuntime.prefs.getString("contact_list_text_size_new","32")));
		account=paramHost;
		contacts=paramArrayList;
		// Both fields must be assigned before this call, because refresh reads the contacts and
		// the account.
		refresh();
	}
	@Override
	protected final void loadSettings(){
		super.loadSettings();
		
		settings.showStatus = false;
		settings.showAvatar = true;

		return;
	}    
	@Override
	public final void refresh(){
		loadSettings();
		// A fresh sorted list is built on every refresh, so contacts wrapped earlier, and any
		// avatars set on them, are discarded.
		visibleItems=new SortedContactList(this,null);
		
		for(Iterator localIterator=contacts.iterator();localIterator.hasNext();){
			ContactData localObject=(ContactData)localIterator.next();
			MrimContact2 localObject2=new MrimContact2(account,localObject);
			visibleItems.insertSorted(localObject2);
		}
		notifyDataSetChanged();
		return;
	}
	public final void clearAvatars(){
		// Sets the avatar of every shown item to null.
		for(Iterator localIterator=visibleItems.iterator();localIterator.hasNext();){
			ContactListItem2 localContactListItem2=(ContactListItem2)localIterator.next();
			((Contact)localContactListItem2).setAvatar((Bitmap)null);
		}
		return;
	}
}
