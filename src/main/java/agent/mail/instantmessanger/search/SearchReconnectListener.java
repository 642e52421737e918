/*
 * Dialog button handler that asks the search account to connect again. Any RuntimeException from
 * connect is caught and dropped, so a failed attempt does not propagate out of the click.
 */
package agent.mail.instantmessanger.search;

import android.content.DialogInterface;

import java.net.UnknownHostException;

class SearchReconnectListener implements DialogInterface.OnClickListener {
	final StartSearchClickListener owner;
	SearchReconnectListener(StartSearchClickListener paramStartSearchClickListener){
		owner=paramStartSearchClickListener;
	}
	@Override public void onClick(DialogInterface dialog, int which) {
		try{
			MrimSearchContacts.account.connect();
		}catch (RuntimeException e){}
	}
}
