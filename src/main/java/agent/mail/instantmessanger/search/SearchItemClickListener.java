/*
 * Opens the MrimAnketa activity for a tapped search result. It passes the search account's login
 * and the contact's id and title as extras.
 */
package agent.mail.instantmessanger.search;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.mrim.activities.MrimAnketa;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final SearchResults results;
	SearchItemClickListener(SearchResults paramSearchResults){
		results=paramSearchResults;
	}
	public void onItemClick(AdapterView parent, View v, int position, long id){
		// The position indexes the results list adapter, so the row's item must be a Contact or
		// the cast throws.
		Contact contact=(Contact)results.resultsList.getAdapter().getItem(position);
		Intent intent=new Intent(results,MrimAnketa.class);
		intent.putExtra("profileid",SearchResults.account.getLogin());
		intent.putExtra("contactid",contact.getId());
		intent.putExtra("contactnickname",contact.getTitle());
		results.startActivity(intent);
	}
}
