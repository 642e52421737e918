/*
 * Scrolls the fragment's scroll view to its bottom; 130 is the platform's View.FOCUS_DOWN value.
 */
package agent.mail.fragments.compose;

class ScrollDownRunnable
	  implements java.lang.Runnable
	{

	  final ScrollDownClickListener owner;

	  ScrollDownRunnable(ScrollDownClickListener owner)
	  {
	    this.owner = owner;
	  }

	  @Override
	  public void run()
	  {
	    owner.fragment.scrollView.fullScroll(130);
	  }
}
