/*
 * Forwards a tap on an avatar image to the fragment's static panel-icon toggle, passing that
 * image.
 */
package agent.mail.fragments;

import android.view.View;
import android.widget.ImageView;

class AvatarClickListener implements View.OnClickListener
{
	final ContactListFragment fragment;
	
	AvatarClickListener(ContactListFragment frag) 
	{
		fragment = frag;
	}
	
	@Override
	public void onClick(View v)
	{
		ContactListFragment.togglePanelIcon(fragment, (ImageView)v);
	}
}
