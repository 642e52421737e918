/*
 * Attachment counter click handler: it posts a ScrollDownRunnable to the fragment's scroll view,
 * so the scroll runs on the view's message queue.
 */
package agent.mail.fragments.compose;

import android.view.View;

class ScrollDownClickListener implements View.OnClickListener {

	  final MailContentFragment fragment;

	  ScrollDownClickListener( MailContentFragment fragment)
	  {
	    this.fragment = fragment;	  }

	  @Override
	  public void onClick(View view)
	  {
	    fragment.scrollView.post(new ScrollDownRunnable(this));
	  }
}
