/*
 * Plain holder for one status: its code, its name, and the resource ids of its status icon, title
 * and contact-list icon.
 */
package agent.mail.instantmessanger.jabber;

public class StatusInfo {
	public int code;
	
	public String name;
	
	public int iconRes;
	
	public int titleRes;
	
	public int contactIconRes;

	public StatusInfo(
			int new_code,
			String new_name,
			int new_iconRes,
			int new_titleRes,
			int new_contactIconRes
		)
	{
		code = new_code;
		name = new_name;
		iconRes = new_iconRes;
		titleRes = new_titleRes;
		contactIconRes = new_contactIconRes;
	}

}
