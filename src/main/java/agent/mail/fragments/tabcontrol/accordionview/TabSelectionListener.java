package agent.mail.fragments.tabcontrol.accordionview;

/**
 * Told by TabHostView which tab the user chose.
 */
public interface TabSelectionListener {

	void onTabSelected(int index);
}
