/*
 * Loads more history pages as the list is scrolled. It remembers the last visible window and asks
 * the adapter to load up to its last row, but only while the list is idle.
 */
package agent.mail.instantmessanger.jabber;

import android.widget.AbsListView;

class HistoryScrollListener implements AbsListView.OnScrollListener {
	final JabberChatHistory history;

	private int scrollState;

	private int firstVisible;
	private int visibleCount;
	
	HistoryScrollListener(JabberChatHistory new_a)
	{
		history = new_a;
		// Starting idle lets the first onScroll call load a page at once.
		scrollState = SCROLL_STATE_IDLE;
	}
	
    @Override
    public void onScroll(
            final AbsListView absListView,
            final int first,
            final int visible,
            final int total)
    {
    	// Stored on every call so that onScrollStateChanged can use the latest window when
    	// scrolling stops.
    	this.firstVisible = first;
    	this.visibleCount = visible;
        if (scrollState == SCROLL_STATE_IDLE) {
        	loadHistoryAt(firstVisible, visibleCount);
        }
    }


	@Override
	public void onScrollStateChanged(final AbsListView absListView, final int newState) {
        this.scrollState = newState;
        if (newState == SCROLL_STATE_IDLE) {
        	loadHistoryAt(firstVisible, visibleCount);
        }
    }
	
	private void loadHistoryAt(int first, int count) {
		if (history.historyAdapter != null) {
			// Passes the index of the last visible row: first 10 with 5 rows visible gives
			// loadNextPage(14).
			history.historyAdapter.loadNextPage(first + count - 1);
		}
	}
}
