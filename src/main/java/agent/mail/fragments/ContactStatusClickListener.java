/*
 * View click listener that asks the contact list fragment to show its quick panel on each tap.
 */
package agent.mail.fragments;

import android.view.View;

class ContactStatusClickListener implements View.OnClickListener
{ 
	final ContactListFragment fragment;
	
	ContactStatusClickListener(ContactListFragment frag)
	{
		fragment = frag;
	}
	
  @Override
  public void onClick(View v)
  {
  	fragment.showQuickPanel();
  }
}
