/*
 * Dialog button listener that, whichever button is pressed, makes the fragment process its pending
 * event queue.
 */
package agent.mail.fragments;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener
{
	final ContactListFragment fragment;
	
	PositiveClickListener(ContactListFragment frag)
	{
		fragment = frag;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		fragment.processEventQueue();
	}
}
