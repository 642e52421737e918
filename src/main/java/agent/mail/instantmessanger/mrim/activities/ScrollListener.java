/*
 * Scroll handler for the history list that asks the history adapter to load the next page only
 * while scrolling is idle. It records the visible range on every scroll callback and reports it
 * right away if idle, or once the scroll state returns to idle.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {

    final MrimChatHistory history;
	/**
	 * Starts idle so the first onScroll reports at once.
	 */
	private int scrollState;
    private int visibleItemCount;
    private int firstVisibleItem;

    ScrollListener(MrimChatHistory history) {
        this.history = history;
		scrollState = SCROLL_STATE_IDLE;
    }
	
	public void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {

		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		
		if (scrollState == SCROLL_STATE_IDLE) {
			onVisibleItemsChanged(firstVisibleItem, visibleItemCount);
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		
		if (scrollState == SCROLL_STATE_IDLE) {
			onVisibleItemsChanged(firstVisibleItem, visibleItemCount);
		}
	}
	
	private void onVisibleItemsChanged(int firstVisibleItem, int visibleItemCount) {
        if (history.adapter != null) {
            // Passes the last visible position, e.g. first 10 with 5 visible gives 14.
            history.adapter.loadNextPage(firstVisibleItem + visibleItemCount - 1);
        }
	}
}
