/*
 * Pauses the message refresh loop while the chat list is scrolling and restarts it once the list
 * is idle again.
 */
package agent.mail.instantmessanger.jabber;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {
	final JabberChatActivity activity;
	private int scrollState;
	
	ScrollStateListener(JabberChatActivity new_a)
	{
		activity = new_a;
		// Starting idle lets the first onScroll call start refreshing.
		scrollState = SCROLL_STATE_IDLE;
	}
	

    @Override
    public void onScroll(
            final AbsListView absListView,
            final int first,
            final int visible,
            final int total)
    {
        // onScroll also fires after layout changes, so the refresh is restarted there as well
        // while idle.
        if (scrollState == SCROLL_STATE_IDLE) {
        	activity.startRefresh();
        }
    }


	@Override
	public void onScrollStateChanged(final AbsListView absListView, final int newState) {
        this.scrollState = newState;
        if (newState == SCROLL_STATE_IDLE) {
        	activity.startRefresh();
        } else {
        	activity.stopRefresh();
        }
    }
}
