/*
 * Dialog button listener whose onClick is empty, so pressing the button runs no action of its own.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener
{
	final ContactListFragment fragment;
	
	CancelClickListener2(ContactListFragment frag)
	{
		fragment = frag;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
	}
}
