package agent.mail.fragments.tabcontrol.accordionview;

import agent.mail.R;
import agent.mail.fragments.ContactsListFragmentActivity;
import agent.mail.instantmessanger.Account;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The tab of all IM profiles together: the status icon of each of them.
 */
public class IMProfilesTabView extends TabView {

	private ArrayList profiles = new ArrayList();

	public IMProfilesTabView(TabHostView host, int textSize, float density, ContactsListFragmentActivity activity) {
		super(host, textSize, 48, density, true, activity);
	}

	public final void setProfiles(ArrayList profiles) {
		this.profiles = profiles;
		host.invalidate();
	}

	@Override
	public void draw(Canvas canvas, float offsetX) {
		drawContent(canvas, offsetX, null, host.getContext().getString(R.string.contact_list_group_name_contacts), null);
		int size = (int) (16 * density + 0.5f);
		int x = (int) offsetX + getTabWidth() - size;
		for (int i = profiles.size() - 1; i >= 0 && x > offsetX; i--, x -= size) {
			canvas.drawBitmap(((Account) profiles.get(i)).getStatusIcon(), null, new Rect(x, 0, x + size, size), null);
		}
	}
}
