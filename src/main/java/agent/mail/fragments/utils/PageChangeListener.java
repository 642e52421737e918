package agent.mail.fragments.utils;

/**
 * Told by MyViewPager which page it shows now.
 */
public interface PageChangeListener {

	void onPageSelected(int position);
}
