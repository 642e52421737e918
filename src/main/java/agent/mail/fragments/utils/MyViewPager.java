package agent.mail.fragments.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one page of a PagerAdapter at a time; the tabs above it choose the page.
 */
public class MyViewPager extends FrameLayout {

	private PagerAdapter adapter;
	private PageChangeListener listener;
	private int current = -1;
	private Object currentPage;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		current = -1;
		currentPage = null;
		setCurrentItem(0);
	}

	public final void setOnPageChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	public final int getCurrentItemIndex() {
		return current;
	}

	/** Shows the page at the given position; false if there is no such page or it is already shown. */
	public final boolean setCurrentItem(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount() || position == current) {
			return false;
		}
		adapter.startUpdate(this);
		if (currentPage != null) {
			adapter.destroyItem(this, current, currentPage);
		}
		current = position;
		currentPage = adapter.instantiateItem(this, position);
		adapter.setPrimaryItem(this, position, currentPage);
		adapter.finishUpdate(this);
		if (listener != null) {
			listener.onPageSelected(position);
		}
		return true;
	}
}
