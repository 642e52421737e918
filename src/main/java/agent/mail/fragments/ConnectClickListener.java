/*
 * Retries the connection of the account held in pendingAccountForError. Protocol type 1 is treated
 * as MrimAccount and type 2 as IcqAccount; each gets pendingIndex as its protocol state and then
 * connects. Any other type, or a null account, skips the retry.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.mrim.MrimAccount;

import android.content.DialogInterface;

import java.io.IOException;
import java.net.UnknownHostException;

class ConnectClickListener implements DialogInterface.OnClickListener {
	final ContactListFragment fragment;

	ConnectClickListener(ContactListFragment contactListFragment) {
		fragment = contactListFragment;
	}

	public void onClick(DialogInterface dialog, int which) {
	    if (fragment.pendingAccountForError != null) {
	      if (fragment.pendingAccountForError.getProtocolType() == 1) {
	        MrimAccount accountData = (MrimAccount) fragment.pendingAccountForError;
	          accountData.setProtocolState(fragment.pendingIndex);
	          try {
				accountData.connect();
			} catch (RuntimeException e) {
			}
	      } else if (fragment.pendingAccountForError.getProtocolType() == 2) {
		      IcqAccount accountData = (IcqAccount) fragment.pendingAccountForError;
		      accountData.setProtocolState(fragment.pendingIndex);
		      try {
		    	  accountData.connect();
		      } catch (RuntimeException e) {
		      }
	      }
	    }
	    // Runs in every case, so the queue continues whether or not a connect was attempted.
	    fragment.queueBusy = false;
	    fragment.processEventQueue();
	}
}
