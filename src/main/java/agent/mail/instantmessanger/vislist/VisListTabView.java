/*
 * Draws one tab of the visibility-list strip, showing an icon, a title and a contact count chosen
 * by tab type. The rectangle, text origins and paints are static and are built by the first
 * instance, so every later tab uses the first tab's density. draw only paints, and the count text
 * comes from setCounter, which the constructor calls once.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.fragments.tabcontrol.accordionview.TabHostView;
import agent.mail.fragments.tabcontrol.accordionview.TabView;
import agent.mail.util.MiscUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class VisListTabView extends TabView {
	private static Paint paint;
	private static Rect iconRect;
	private static Point titleOrigin;
	private static Point countOrigin;
	private static Paint titlePaint;
	private static Paint countPaint;
	private Bitmap icon;
	private String title;
	private String countText;

	static {
		paint=new Paint();
		iconRect=null;
		titleOrigin=null;
		countOrigin=null;
		titlePaint=null;
		countPaint=null;
	}

	public VisListTabView(TabHostView tabHostView, int tabType, float density, int counter) {
		super(tabHostView, 4, 32, density, true, null);

		int iconId=0;
		int titleId=0;
		setCounter(counter);

		// Tab types 1, 2 and 3 select the always-visible, never-visible and ignored icon and
		// title.
		switch(tabType) {
			case 1:
				iconId=R.drawable.visible_always; titleId=R.string.vislist_tab_always; break;
			case 2:
				iconId=R.drawable.invisible_always; titleId=R.string.vislist_tab_never; break;
			case 3:
				iconId=R.drawable.ignore_always; titleId=R.string.vislist_tab_ignored; break;
			default: break;
		}

		icon=BitmapFactory.decodeResource(AgentRuntime.appContext.getResources(), iconId);
		title=AgentRuntime.appContext.getString(titleId);

		if(iconRect==null) {
			iconRect=new Rect();
			// Sizes are scaled by density and rounded by adding 0.5 before truncating. At density
			// 1.5 the icon spans pixels 12 to 60 on both axes, because top copies left and bottom
			// copies right.
			iconRect.left=(int) (8F*density+0.5F);
			iconRect.top=iconRect.left;
			iconRect.right=iconRect.left+(int) (32F*density+0.5F);
			iconRect.bottom=iconRect.right;
		}

		if(titleOrigin==null) {
			// Title and count start 8 units right of the icon, at baselines 22 and 36 units down;
			// at density 1.5 the title origin is (72, 33).
			titleOrigin=new Point(iconRect.right+(int) (8F*this.density+0.5F), (int) (22F*this.density+0.5F));
		}

		if(countOrigin==null) {
			countOrigin=new Point(iconRect.right+(int) (8F*this.density+0.5F), (int) (36F*this.density+0.5F));
		}

		if(titlePaint==null) {
			// Flag value 1 is Paint's anti-alias flag.
			titlePaint=new Paint(1);
			titlePaint.setTextSize((int) (14F*density+0.5F));
			titlePaint.setColor(-16777216);
			titlePaint.setShadowLayer(1.0F, 1.0F, 1.0F, -1);
		}

		if(countPaint==null) {
			countPaint=new Paint(1);
			countPaint.setTextSize((int) (12F*density+0.5F));
			countPaint.setColor(2130706432);
		}
	}

	@Override
	public final void draw(Canvas canvas, float offsetX) {
		canvas.save();
		// Drawing is shifted right by offsetX and down by 2 scaled units, then clipped to the tab
		// width and base width; save and restore keep these changes off the caller's canvas.
		canvas.translate(offsetX, 0.0F+(int) (2.0F*density+0.5F));
		canvas.clipRect(0.0F, 0.0F, getTabWidth(), getBaseWidth());
		canvas.drawBitmap(icon, null, iconRect, paint);
		canvas.drawText(title, titleOrigin.x, titleOrigin.y, titlePaint);
		canvas.drawText(countText, countOrigin.x, countOrigin.y, countPaint);
		canvas.restore();
	}

	public final void setCounter(int counter) {
		// A count of zero uses its own string; any other count is passed to formatPlural with the
		// single, genitive and multiple forms.
		if(counter==0) {
			countText=AgentRuntime.appContext.getString(R.string.vislist_counter_empty);
		} else {
			int titleId;

			titleId= R.string.vislist_counter_single;

			countText=MiscUtils.formatPlural(counter, titleId, R.string.vislist_counter_genitive,
				R.string.vislist_counter_multiple);
		}
	}
}
