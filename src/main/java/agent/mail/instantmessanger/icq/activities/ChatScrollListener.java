/*
 * Pauses the activity's timer while the message list is being scrolled and restarts it when
 * scrolling stops.
 */
package agent.mail.instantmessanger.icq.activities;

import android.widget.AbsListView;

class ChatScrollListener implements AbsListView.OnScrollListener {
    private int scrollState;
    final ICQChatActivity activity;

    ChatScrollListener(ICQChatActivity activity) {
        this.activity = activity;
        // Starting idle means any onScroll call that arrives before a touch scroll starts the
        // timer.
        this.scrollState = SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.scrollState == SCROLL_STATE_IDLE)
            activity.startTimer();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than idle, such as touch scrolling or a fling, stops the timer.
        this.scrollState = scrollState;
        if (this.scrollState == SCROLL_STATE_IDLE)
            activity.startTimer();
        else
            activity.stopTimer();
    }
}
