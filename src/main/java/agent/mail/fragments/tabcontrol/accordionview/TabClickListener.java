package agent.mail.fragments.tabcontrol.accordionview;

/**
 * Told by TabHostView when the user taps the profile tab that is already active.
 */
public interface TabClickListener {

	void onProfileTabClicked(ProfileTabView tab);

	void onListTabClicked(IMProfilesTabView tab);
}
