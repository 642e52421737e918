/*
 * Page-change listener that shows the newly current fragment and keeps the tab bar in step with
 * the pager. When pageSelectedProgrammatically is set, the flag is cleared and the tab is left
 * alone. Otherwise suppressTabSwitch is set before animating the tab to the selected position.
 * Without a tab host, the flag is simply cleared.
 */
package agent.mail.fragments;

import agent.mail.fragments.utils.PageChangeListener;

import android.support.v4.app.Fragment;

class TabSelectListener implements PageChangeListener {

	final ContactsListFragmentActivity activity;

	TabSelectListener(ContactsListFragmentActivity activity) {
		this.activity = activity;
	}

	// PageChangeListener
	@Override
	public final void onPageSelected(int position) {
		if (activity.tabHostView != null) {
			Fragment current = activity.getCurrentFragment();

			if ((current != null) && (current instanceof BaseFragment)) {
				((BaseFragment) current).show2();
			}

			if (activity.pageSelectedProgrammatically == false) {
				activity.suppressTabSwitch = true;
				activity.tabHostView.setActiveTabViewWithAnimation(position);
			} else {
				activity.pageSelectedProgrammatically = false;
			}
		} else {
			activity.pageSelectedProgrammatically = false;
		}
	}
}
