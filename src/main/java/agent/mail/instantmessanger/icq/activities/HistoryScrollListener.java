/*
 * Loads further pages of chat history as the user scrolls the history list. It remembers the
 * latest visible range reported by onScroll. While a fling or drag is in progress it waits, and
 * when scrolling becomes idle it asks the history adapter to load up to the last visible row.
 */
package agent.mail.instantmessanger.icq.activities;

import android.widget.AbsListView;

class HistoryScrollListener implements AbsListView.OnScrollListener
{
    final ICQChatHistory history;
    private int scrollState;
    private int firstVisibleItem;
    /**
     * These hold the range from the most recent onScroll, so that onScrollStateChanged can use it
     * when scrolling stops.
     */
    private int visibleItemCount;
    
    HistoryScrollListener( ICQChatHistory history )
    {
        super();
        this.history = history;
        // Starting in the idle state lets the first onScroll, such as the initial layout, trigger
        // a load right away.
        this.scrollState = SCROLL_STATE_IDLE;
    }
    
    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
    {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        // While the list is moving, loading is put off until the state goes back to idle.
        if ( scrollState == SCROLL_STATE_IDLE )
        {
            loadAtLastVisible( firstVisibleItem, visibleItemCount );
        }
    }
    
    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState )
    {
        this.scrollState = scrollState;
        if ( scrollState == SCROLL_STATE_IDLE )
        {
            loadAtLastVisible( firstVisibleItem, visibleItemCount );
        }
    }
    
    private void loadAtLastVisible( int firstVisibleItem, int visibleItemCount )
    {
        if ( history.listAdapter != null )
        {
            // This is the index of the last visible row. For example, first row 10 with 5 visible
            // rows gives 10 + 5 - 1 = 14.
            history.listAdapter.loadNextPage( firstVisibleItem + visibleItemCount - 1 );
        }
    }
}
