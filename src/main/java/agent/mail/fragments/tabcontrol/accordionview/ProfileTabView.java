package agent.mail.fragments.tabcontrol.accordionview;

import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.instantmessanger.Account;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The tab of one IM profile: its status icon and name.
 */
public class ProfileTabView extends TabView {

	private Account profile;
	private Bitmap icon;
	private String title;

	public ProfileTabView(TabHostView host, int textSize, float density, ContactsListFragmentActivity activity) {
		super(host, textSize, 48, density, true, activity);
	}

	public final void setProfile(Bitmap icon, String title, Account profile) {
		this.icon = icon;
		this.title = title;
		this.profile = profile;
		host.invalidate();
	}

	public final Account getProfile() {
		return profile;
	}

	@Override
	public void draw(Canvas canvas, float offsetX) {
		drawContent(canvas, offsetX, icon != null ? icon : profile.getStatusIcon(), title, profile.getDescription());
	}
}
