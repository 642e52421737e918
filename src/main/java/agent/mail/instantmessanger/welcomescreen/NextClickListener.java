/*
 * Advances the pager by one page; it is attached only while the current page is not the last, so
 * the target stays in range.
 */
package agent.mail.instantmessanger.welcomescreen;

import android.view.View;

class NextClickListener implements View.OnClickListener {
	final WelcomeScreenNewFeatures features;

	NextClickListener(WelcomeScreenNewFeatures welcomeScreenNewFeatures) {
		features=welcomeScreenNewFeatures;
	}

	public void onClick(View view) {
		features.pager.setCurrentItem(features.currentPage+1);
	}
}
