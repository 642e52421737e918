/*
 * Base for drawable contact-list rows that each hold one Contact, a size mode, a selected flag and
 * a peer state, while subclasses supply level, icon, expand/collapse and select behaviour. The
 * three status icons are static: the first construction decodes them and every later entry shares
 * the same Bitmaps, so AgentRuntime.appContext must be set before the first entry is built.
 */
package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.R;
import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.Contact;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class ContactListEntry extends ContactItemBase {

	protected Contact contact;
	protected int mode;
	/**
	 * A positive value makes isActive true; zero or negative means inactive.
	 */
	private int state;
	protected boolean selected;

	protected static Bitmap visibleIcon   = null;
	protected static Bitmap invisibleIcon = null;
	protected static Bitmap ignoreIcon    = null;

	public static int sizeXL = 40;
	public static int sizeL = 32;
	public static int sizeM = 24;
	public static int sizeS = 20;
	public static int sizeXS = 18;
	public static int sizeXXS = 16;
	
	public final boolean isActive() {
		
		return (state > 0);
	}

	public final void setState(int peerState) {
		
		state = peerState;
		// Triggers a redraw so the row reflects the new state at once.
		invalidate();
	}

	public ContactListEntry(Contact data, int size, boolean mpopMode) {
		
		contact = data;
		mode = size;
		selected = mpopMode;

		// Each icon is decoded only while still null, so decoding happens at most once per icon
		// across all entries.
		if(visibleIcon == null) {
			visibleIcon   = BitmapFactory.decodeResource(AgentRuntime.appContext.getResources(), R.drawable.visible_icon);
		}
		
		if(invisibleIcon == null) {
			invisibleIcon = BitmapFactory.decodeResource(AgentRuntime.appContext.getResources(), R.drawable.invisible_icon);
		}
		
		if(ignoreIcon == null) {
			ignoreIcon    = BitmapFactory.decodeResource(AgentRuntime.appContext.getResources(), R.drawable.ignore_icon);
		}
	}

	public final Contact getContact() {
		
		return contact;
	}

	/**
	 * Returns the contact id, not a separate display name.
	 */
	public final String getName() {

		return contact.getId();
	}

	public final void setContact(Contact data) {
		
		contact = data;
	}

	public abstract void setLevel(int level);
	public abstract void setIcon(Bitmap b);

	
	public abstract void expand();
	public abstract void collapse();
	
	public abstract void select();
	public abstract void deselect();
}
