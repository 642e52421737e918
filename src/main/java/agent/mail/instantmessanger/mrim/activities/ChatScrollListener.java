package agent.mail.instantmessanger.mrim.activities;

import android.widget.AbsListView;

/**
 * Message list scroll monitor
 *
 */
class ChatScrollListener implements AbsListView.OnScrollListener {
    final MrimChatActivity activity;

    // current scroll state
    private int scrollState;

    ChatScrollListener(MrimChatActivity activity) {
        this.activity = activity;
        // Starting as idle lets the first onScroll refresh the list before any scroll state change
        // arrives.
        scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    /**
     * onScroll fires often, and it refreshes only while the list is idle, never mid-scroll.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            activity.refreshMessageList();
        }
    }

    public void onScrollStateChanged(AbsListView view, int newState) {
        scrollState = newState;
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // initiate message refresh, because list scrolling was stopped
            activity.refreshMessageList();

        } else {
            // pause refresh while the list is scrolling
            activity.cancelRefresh();
        }
    }
}
