/*
 * Runs the fragment's blink step, then reposts itself on uiHandler every 500 ms for as long as
 * refreshPending stays true.
 */
package agent.mail.fragments;

class PeriodicRefreshTask implements Runnable
{
	final ContactListFragment fragment;
	
	PeriodicRefreshTask(ContactListFragment frag)
	{
		fragment = frag;
  }
	  	
  @Override
  public void run() 
  {
  	ContactListFragment.blinkUnreadContacts(fragment);
  	
  	if (fragment.refreshPending)
  		fragment.uiHandler.postDelayed(this, 500L);
  }
}
