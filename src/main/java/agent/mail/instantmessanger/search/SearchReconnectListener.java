package agent.mail.instantmessanger.search;

import android.content.DialogInterface;

import java.net.UnknownHostException;

class SearchReconnectListener implements DialogInterface.OnClickListener {
	final SearchSubmitListener owner;
	SearchReconnectListener(SearchSubmitListener paramSearchSubmitListener){
		owner=paramSearchSubmitListener;
	}
	@Override public void onClick(DialogInterface dialog, int which) {
		try{
			MrimSearchContacts.account.connect();
		}catch(UnknownHostException e){}
	}
}
