package agent.mail.fragments.tabcontrol.accordionview;

import agent.mail.instantmessanger.Account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A strip of tabs side by side; the active one is underlined. A tap on a tab makes it active and tells
 * the handler; a tap on the active profile tab tells a TabClickListener handler.
 */
public class TabHostView extends View {

	private final ArrayList<TabView> tabs = new ArrayList<TabView>();
	private int active = -1;
	private int controlHeight;
	private TabSelectionListener handler;
	private final Paint activePaint = new Paint();

	public TabHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activePaint.setColor(0xff168de2);
		setControlHeight(null, 0);
	}

	/** Sets the strip's height in dp; 0 takes the default of 48. */
	public final void setControlHeight(Activity activity, int heightDp) {
		controlHeight = (int) ((heightDp > 0 ? heightDp + 16 : 48) * getResources().getDisplayMetrics().density + 0.5f);
		requestLayout();
	}

	public final void setHandler(TabSelectionListener handler) {
		this.handler = handler;
	}

	public final void addView(TabView tab) {
		tabs.add(tab);
		invalidate();
	}

	public final void removeAllViews() {
		tabs.clear();
		active = -1;
		invalidate();
	}

	final int getTabCount() {
		return tabs.size();
	}

	public final TabView getTabView(int index) {
		return tabs.get(index);
	}

	public final TabView getActiveTabView() {
		return active >= 0 && active < tabs.size() ? tabs.get(active) : null;
	}

	public final void setActiveTabViewNoAnimation(int index) {
		active = index;
		invalidate();
	}

	/** Makes the tab active and tells the handler. */
	public final void setActiveTabViewWithAnimation(int index) {
		setActiveTabViewNoAnimation(index);
		if (handler != null) {
			handler.onTabSelected(index);
		}
	}

	/** Redraws the tabs that show the profile's status. */
	public final void updateIMProfileStatusIcon(Account profile) {
		for (TabView tab : tabs) {
			if (tab instanceof IMProfilesTabView || tab instanceof ProfileTabView && ((ProfileTabView) tab).getProfile() == profile) {
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), controlHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < tabs.size(); i++) {
			TabView tab = tabs.get(i);
			float x = i * tab.getTabWidth();
			tab.draw(canvas, x);
			if (i == active) {
				canvas.drawRect(x, getHeight() - 3 * getResources().getDisplayMetrics().density, x + tab.getTabWidth(), getHeight(), activePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !tabs.isEmpty() && getWidth() > 0) {
			int index = Math.min(tabs.size() - 1, (int) (event.getX() * tabs.size() / getWidth()));
			TabView tab = tabs.get(index);
			if (index == active && handler instanceof TabClickListener) {
				if (tab instanceof ProfileTabView) {
					((TabClickListener) handler).onProfileTabClicked((ProfileTabView) tab);
				} else if (tab instanceof IMProfilesTabView) {
					((TabClickListener) handler).onListTabClicked((IMProfilesTabView) tab);
				}
			} else {
				setActiveTabViewWithAnimation(index);
			}
		}
		return true;
	}
}
