package agent.mail.fragments.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows one page of a PagerAdapter at a time; the tabs above it choose the page. As a ViewPager does,
 * it makes the pages beside the shown one too, and keeps them hidden until they are shown.
 */
public class MyViewPager extends FrameLayout {

	private PagerAdapter adapter;
	private PageChangeListener listener;
	private int current = -1;
	/** The pages made, by position: the shown one and its neighbours. */
	private final SparseArray<Object> pages = new SparseArray<Object>();

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		current = -1;
		pages.clear();
		setCurrentItem(0);
	}

	public final void setOnPageChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	public final int getCurrentItemIndex() {
		return current;
	}

	/**
	 * Shows the page at the given position; false if there is no such page or it is already shown (its
	 * listener hears of it again, so that what waits for the page's show runs).
	 */
	public final boolean setCurrentItem(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return false;
		}
		if (position == current) {
			if (listener != null) {
				listener.onPageSelected(position);
			}
			return false;
		}
		adapter.startUpdate(this);
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (Math.abs(pages.keyAt(i) - position) > 1) {
				showPage(pages.keyAt(i), false);
				adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
				pages.removeAt(i);
			}
		}
		for (int i = Math.max(0, position - 1); i <= Math.min(position + 1, adapter.getCount() - 1); i++) {
			if (pages.get(i) == null) {
				pages.put(i, adapter.instantiateItem(this, i));
			}
		}
		current = position;
		adapter.setPrimaryItem(this, position, pages.get(position));
		adapter.finishUpdate(this);
		for (int i = 0; i < pages.size(); i++) {
			showPage(pages.keyAt(i), pages.keyAt(i) == position);
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
		return true;
	}

	/** A page's view that comes after its page was chosen (a fragment makes its view later) shows only on the shown page. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		for (int i = 0; i < pages.size(); i++) {
			Object page = page(pages.keyAt(i));
			if (page != null && adapter.isViewFromObject(child, page)) {
				child.setVisibility(pages.keyAt(i) == current ? VISIBLE : GONE);
			}
		}
	}

	/** The page at a position: of a fragment page, the fragment that stands on it now. */
	private Object page(int position) {
		return adapter instanceof FragmentPagerBase ? ((FragmentPagerBase) adapter).getFragment(position) : pages.get(position);
	}

	/** Shows or hides the view of a page. */
	private void showPage(int position, boolean shown) {
		Object page = page(position);
		for (int i = 0; page != null && i < getChildCount(); i++) {
			if (adapter.isViewFromObject(getChildAt(i), page)) {
				getChildAt(i).setVisibility(shown ? VISIBLE : GONE);
			}
		}
	}
}
