package agent.mail.instantmessanger.search;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final SearchResults results;
	CancelClickListener(SearchResults paramSearchResults){
		results=paramSearchResults;
	}
	@Override        
	public void onClick(View v){
		results.finish();
	}
}
