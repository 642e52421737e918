/*
 * Renders one contact row in simple mode and keeps only the title, a subtitle, the status icon and
 * the avatar from each bind call.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.activities.contactlist.ContactListStyle;
import agent.mail.instantmessanger.activities.contactlist.IMContactViewImplementation;

import android.graphics.Bitmap;

/**
 * View для отрисовки oбъектов Contact на экране.
 */
public class VisListContactView extends IMContactViewImplementation {

	public VisListContactView(Contact contact, int groupNumber, ContactListStyle contactListStyle, boolean isSearch) {
		super(contact, groupNumber, contactListStyle, isSearch, false, false, false);
		super.simpleMode = true;
	}

	@Override
	public final void bind(Bitmap statusIcon, Bitmap avatar, Bitmap extraIcon, Bitmap clientIconBitmap, Contact contact, String statusText,
						boolean isTyping, boolean isUnread) {
		this.contact = contact;
		this.statusIcon = statusIcon;
		this.avatar = avatar;
		// The extraIcon, clientIconBitmap, statusText, isTyping and isUnread arguments are
		// ignored, so the extra and client icons stay null and the typing and unread flags stay
		// false.
		this.extraStatusIcon = null;
		this.clientIcon = null;
		this.title = this.contact.getTitle();
		// The subtitle is empty for a contact that can be invited and shows its id otherwise;
		// updateLayout runs last so the layout uses the fields just set.
		this.subtitle = (this.contact.canInvite() ? "" : this.contact.getId());
		this.hasUnread = false;
		this.typing = false;
		updateLayout();
	}
}
