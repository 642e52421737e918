/*
 * Shows new features after an update as a pager of feature pages with a version label and a single
 * action button. onCreate reads the build shown before, chooses how many pages to show and stores
 * the current build. isFeatureScreenNeeded lets callers check that stored value first. The
 * listeners read and write this activity's fields directly.
 */
package agent.mail.instantmessanger.welcomescreen;

import agent.mail.R;
import agent.mail.fragments.utils.MyViewPager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WelcomeScreenNewFeatures extends Activity {
	private static final int[] featureStrings = new int[] { R.string.features_for_21, R.string.features_for_22,
		R.string.features_two_empty_lines, R.string.features_two_empty_lines };
	FeaturesPagerAdapter pagerAdapter;
	int[] visibleFeatures;
	MyViewPager pager;
	TextView versionLabel;
	Button actionButton;
	int currentPage;

	View.OnClickListener nextListener;
	View.OnClickListener doneListener;

	public WelcomeScreenNewFeatures() {
		nextListener=new NextClickListener(this);
		doneListener=new FinishClickListener(this);
	}

	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.welcome_screen_new_features);

		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		int prevFeaturedBuild=prefs.getInt("previous_featured_build", 0);
		// The old value is read before the new one is written, and commit writes synchronously, so
		// a later isFeatureScreenNeeded call sees 271 and returns false.
		prefs.edit().putInt("previous_featured_build", 271).commit();
		// A stored build below 259, including the unset 0, shows all four pages; 259 or higher
		// shows only the last one.
		int offset=prevFeaturedBuild < 259 ? 0 : 3;
		visibleFeatures=new int[featureStrings.length-offset];
		System.arraycopy(featureStrings, offset, visibleFeatures, 0, visibleFeatures.length);
		pagerAdapter=new FeaturesPagerAdapter(this, offset);
		pager=(MyViewPager) findViewById(R.id.view_pager);
		versionLabel=(TextView) findViewById(R.id.version_label);
		versionLabel.setText(visibleFeatures[0]);
		actionButton=(Button) findViewById(R.id.action_button);
		pager.setAdapter(pagerAdapter);

		// This sets the first page's button; later pages get theirs from
		// FeaturesPageChangeListener.
		if(pagerAdapter.getCount()==1) {
			actionButton.setText(R.string.done_label);
			actionButton.setOnClickListener(doneListener);
		} else {
			actionButton.setText(R.string.next_label);
			actionButton.setOnClickListener(nextListener);
		}

		pager.setOnPageChangeListener(new FeaturesPageChangeListener(this));
		super.onCreate(bundle);
	}

	public static boolean isFeatureScreenNeeded(SharedPreferences sharedPreferences) {
		int prevFeaturedBuild=sharedPreferences.getInt("previous_featured_build", 0);

		// An unset build with the first-start flag true or missing counts as 259. Any value below
		// 271 returns true, so 0 and 259 both show the screen and 271 hides it.
		if(prevFeaturedBuild==0 && sharedPreferences.getBoolean("2_1_first_start", true)) {
			prevFeaturedBuild=259;
		}

		return prevFeaturedBuild<271;
	}
}
