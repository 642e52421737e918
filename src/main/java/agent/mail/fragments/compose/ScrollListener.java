/*
 * Tracks the list's scroll position in the fragment's shared fields and drives page loading and
 * the custom scroll bar. While the list is idle, each scroll event asks the adapter to load the
 * visible range. During a drag or fling it only records the position and redraws the scroll bar,
 * and the return to idle triggers one load.
 */
package agent.mail.fragments.compose;

import android.view.View;
import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
	final MailboxListFragment fragment;

	private int scrollState;
	
	ScrollListener(MailboxListFragment fragment) {
		this.fragment = fragment;
		
		this.scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	}

	@Override
	public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
		fragment.firstVisibleItem = paramInt1;
		fragment.visibleItemCount  = paramInt2;
		
		// The pixel offset of the first visible row, zero when the list has no children;
		// updateScrollBar subtracts it.
		fragment.firstChildTop = 0;
		if(fragment.listView.getChildCount() > 0) {
			View v = fragment.listView.getChildAt(0);
			fragment.firstChildTop = v.getTop();
		}
		

        if(fragment.adapter != null) {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
    			fragment.adapter.loadOnScroll(paramInt1, paramInt2, fragment.firstChildTop);
            } else {
    			fragment.adapter.setScrollPosition(paramInt1, paramInt2, fragment.firstChildTop);
    			fragment.updateScrollBar();
            }
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
		this.scrollState = paramInt;

		if (paramInt == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			fragment.adapter.loadOnScroll(fragment.firstVisibleItem, fragment.visibleItemCount, fragment.firstChildTop);
			fragment.updateScrollBar();
		}
	}
}
