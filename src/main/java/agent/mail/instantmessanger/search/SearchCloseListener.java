/*
 * Click handler that closes the search results screen by finishing its activity.
 */
package agent.mail.instantmessanger.search;

import android.view.View;

class SearchCloseListener implements View.OnClickListener {
	final SearchResults results;
	SearchCloseListener(SearchResults paramSearchResults){
		results=paramSearchResults;
	}
	@Override        
	public void onClick(View v){
		results.finish();
	}
}
