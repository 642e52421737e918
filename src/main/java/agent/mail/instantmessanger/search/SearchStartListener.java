/*
 * Starts a search on click. It shows a wait message through the results screen's busy helper, then
 * hands the account and request to the IM service. The casts require an MrimAccount and a
 * SavedNameSearch.
 */
package agent.mail.instantmessanger.search;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.IMService;
import agent.mail.instantmessanger.mrim.MrimAccount;

import android.view.View;

class SearchStartListener implements View.OnClickListener {
	final SearchResults results;
	SearchStartListener(SearchResults paramSearchResults){
		results=paramSearchResults;
	}
	@Override
	public void onClick(View v){
		results.busyHelper.show(R.string.search_wait);
		IMService imService=AgentRuntime.imService;
		imService.search((MrimAccount)SearchResults.account,(SavedNameSearch)results.searchRequest);
	}
}
