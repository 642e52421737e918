package agent.mail.fragments.tabcontrol.accordionview;

import agent.mail.fragments.ContactsListFragmentActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The mail tab: an icon, a title and the name of what the mail pages show.
 */
public class AccordionPanel extends TabView {

	private Bitmap icon;
	private String title;
	private String subtitle;

	public AccordionPanel(TabHostView host, int textSize, float density, ContactsListFragmentActivity activity) {
		super(host, textSize, 48, density, true, activity);
	}

	public final void setContent(Bitmap icon, String title, String subtitle) {
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		host.invalidate();
	}

	/** Changes the parts that are given; a null icon or title keeps the one shown. */
	public final void setHeader(Bitmap icon, String title, String subtitle) {
		setContent(icon != null ? icon : this.icon, title != null ? title : this.title, subtitle);
	}

	@Override
	public void draw(Canvas canvas, float offsetX) {
		drawContent(canvas, offsetX, icon, title, subtitle);
	}
}
