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
	          accountData.setStatusText(fragment.pendingIndex);
	          try {
				accountData.connect();
			} catch (UnknownHostException e) {
			}
	      } else if (fragment.pendingAccountForError.getProtocolType() == 2) {
		      IcqAccount accountData = (IcqAccount) fragment.pendingAccountForError;
		      accountData.setStatusText(fragment.pendingIndex);
		      try {
		    	  accountData.connect();
		      } catch (IOException e) {
		      }
	      }
	    }
	    ContactListFragment.access$8800(fragment);
	    fragment.processEventQueue();
	}
}
