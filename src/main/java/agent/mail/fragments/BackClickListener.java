/*
 * Dialog button listener that, whichever button is pressed, calls goBack on the activity returned
 * by the fragment's getActivity2().
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class BackClickListener implements DialogInterface.OnClickListener
{
	final ContactListFragment fragment;
	
	BackClickListener(ContactListFragment frag)
	{
		fragment = frag;
	}
	

	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		fragment.getActivity2().goBack();
	}
}
