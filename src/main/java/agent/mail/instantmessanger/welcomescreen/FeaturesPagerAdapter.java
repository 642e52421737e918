/*
 * Supplies the welcome screen pages, each inflated from a layout, skipping the first offset
 * entries of a fixed four-entry layout list. Views are added when created, removed when destroyed
 * and matched to their keys by identity; no state is saved.
 */
package agent.mail.instantmessanger.welcomescreen;

import agent.mail.R;
import agent.mail.fragments.utils.MyViewPager;
import android.support.v4.view.PagerAdapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

public class FeaturesPagerAdapter extends PagerAdapter {
	private static final int[] pageLayouts = { R.layout.welcome_screen_new_features_page_rings,
		R.layout.welcome_screen_new_features_page_pushes, R.layout.welcome_screen_new_features_page_search,
		R.layout.welcome_screen_new_features_page_vis_lists };
	private Context context;
	private int[] layouts;

	public FeaturesPagerAdapter(Context context, int offest) {
		this.context=context;
		// With offest 0 all four pages show and with 3 only the last one does; a value above 4
		// gives a negative length and throws NegativeArraySizeException.
		layouts=new int[pageLayouts.length-offest];
		System.arraycopy(pageLayouts, offest, layouts, 0, layouts.length);
	}
	
	@Override
	public final void destroyItem(View viewGroup, int i, Object obj) {
		((MyViewPager) viewGroup).removeView((View) obj);
	}

	@Override
	public final void startUpdate(View view) {
		// not interested
	}

	@Override
	public final int getCount() {
		return layouts.length;
	}

	@Override
	public final Object instantiateItem(View viewGroup, int i) {
		// The inflated view itself is returned as the page key, which is why isViewFromObject
		// compares by identity.
		Object view=((LayoutInflater) context.getSystemService("layout_inflater")).inflate(layouts[i], null);
		((MyViewPager) viewGroup).addView((View) view);
		return view;
	}
	
	@Override
	public final boolean isViewFromObject(View view, Object obj) {
		return view==obj;
	}

	@Override
	public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
		// not interested
	}

	@Override
	public final Parcelable saveState() {
		return null;
	}
}
