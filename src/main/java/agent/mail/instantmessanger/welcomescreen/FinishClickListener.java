/*
 * Closes the welcome screen activity when the action button is clicked on the last page.
 */
package agent.mail.instantmessanger.welcomescreen;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final WelcomeScreenNewFeatures features;

	FinishClickListener(WelcomeScreenNewFeatures welcomeScreenNewFeatures) {
		features=welcomeScreenNewFeatures;
	}

	public void onClick(View view) {
		features.finish();
	}
}
