/*
 * Keeps the welcome screen in step with the pager: it records the selected page, shows that page's
 * label and makes the action button finish on the last page and advance on the others.
 */
package agent.mail.instantmessanger.welcomescreen;

import agent.mail.R;
import agent.mail.fragments.utils.PageChangeListener;

class FeaturesPageChangeListener implements PageChangeListener {
	final WelcomeScreenNewFeatures features;

	FeaturesPageChangeListener(WelcomeScreenNewFeatures welcomeScreenNewFeatures) {
		features=welcomeScreenNewFeatures;
	}

	@Override
	public final void onPageSelected(int i) {
		features.currentPage=i;
		// visibleFeatures can be indexed by pager position because it and the adapter's layouts
		// are both cut from four-entry arrays by the same offset.
		features.versionLabel.setText(features.visibleFeatures[i]);

		if(i==features.pagerAdapter.getCount()-1) {
			features.actionButton.setText(R.string.done_label);
			features.actionButton.setOnClickListener(features.doneListener);
		} else {
			features.actionButton.setText(R.string.next_label);
			features.actionButton.setOnClickListener(features.nextListener);
		}
	}
}
