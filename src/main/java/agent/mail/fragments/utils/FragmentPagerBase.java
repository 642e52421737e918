package agent.mail.fragments.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

/**
 * Pages that are fragments, for MyViewPager. A page's fragment can be replaced by another one that
 * goes on the back stack (switchFragment), and comes back when the stack is popped (restoreFragment).
 * The replaced fragment stays added, its view hidden (BaseFragment.hide) and out of the pager, so that
 * it comes back with its list and bar.
 */
public abstract class FragmentPagerBase extends PagerAdapter {

	private final FragmentManager manager;
	private FragmentTransaction transaction;
	private final SparseArray<Fragment> pages = new SparseArray<Fragment>();
	private final ArrayList<Object[]> replaced = new ArrayList<Object[]>();

	public FragmentPagerBase(FragmentManager manager) {
		this.manager = manager;
	}

	public abstract Fragment getItem(int position);

	/** The page that the fragment stands on. */
	protected abstract int getFragmentPosition(Fragment fragment);

	/** Called when a page's fragment is switched for another one, or back. */
	protected void setPrimaryFragment(Fragment fragment) {
	}

	/** Called before a page's new fragment is added. */
	protected void prepareFragment(Fragment fragment) {
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (transaction == null) {
			transaction = manager.beginTransaction();
		}
		Fragment fragment = pages.get(position);
		if (fragment != null) {
			transaction.attach(fragment);
		} else {
			fragment = getItem(position);
			prepareFragment(fragment);
			pages.put(position, fragment);
			transaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (transaction == null) {
			transaction = manager.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(View container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			manager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	public final Fragment getFragment(int position) {
		return pages.get(position);
	}

	public final int getPageCount() {
		return getCount();
	}

	/** Puts the fragment "to" in the place of "from", keeping "from" on the back stack. */
	public final void switchFragment(MyViewPager pager, Fragment from, Fragment to) {
		int position = getFragmentPosition(from);
		manager.beginTransaction().add(pager.getId(), to).addToBackStack(null).commitAllowingStateLoss();
		if (from.getView() != null && from.getView().getParent() == pager) {
			pager.removeView(from.getView()); // out of the pager until it comes back: nothing shows it under "to"
		}
		replaced.add(new Object[] {Integer.valueOf(position), from});
		pages.put(position, to);
		setPrimaryFragment(to);
	}

	/**
	 * After the back stack was popped, gives the page its earlier fragment again. The pop runs in its
	 * own turn: the fragment that is left keeps its activity until the code that went back returns.
	 */
	public final void restoreFragment(MyViewPager pager) {
		if (!replaced.isEmpty()) {
			Object[] entry = replaced.remove(replaced.size() - 1);
			Fragment fragment = (Fragment) entry[1];
			if (fragment.getView() != null && fragment.getView().getParent() == null) {
				pager.addView(fragment.getView());
			}
			pages.put(((Integer) entry[0]).intValue(), fragment);
			setPrimaryFragment(fragment);
		}
	}
}
