package agent.mail.util.list;

/**
 * Simple struct-like class for holding data of context menu item. 
 */

public class ListItem
{
	/**
	 * A negative titleRes means title is shown. An iconRes of 0 or less means no icon.
	 */
	public int titleRes;
	public String title;
	public int iconRes;
	public int id;
	public Object tag;
}
