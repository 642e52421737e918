/*
 * Dialog button listener with an empty onClick, so its button triggers no action of its own.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener 
{
	final ContactListFragment fragment;
	
	NeutralClickListener(ContactListFragment frag)
	{
		fragment = frag;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{ 
		
	}
}
