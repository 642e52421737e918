/*
 * Holds switches for which contact details to show.
 */
package agent.mail.instantmessanger.activities.contactlist;

public class ContactListFlags {

	public boolean showName;
	public boolean showPhone;
	public boolean showStatus;
	public boolean showAvatar;
	public boolean showPhoto;
	
}
