/*
 * Draws a collapsible group header row: a gradient background, the group name cut to fit, an
 * expand/collapse icon picked from the group's expanded flag, and top and bottom edge lines.
 * onMeasure fixes the height from size and calls updateLayout, which computes the title and
 * positions from the measured width. onDraw only reads those results, so a header must be measured
 * before it draws. updateGroup reloads name and icon and lays out again.
 */
package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.R;
import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.ContactItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

public class GroupHeaderItem extends ContactItemBase {

	private ContactListStyle styles;
	private String groupName;
	private Bitmap icon;
	private float iconX, iconY, titleX, titleY;
	float topDividerY, dividerY;
	private String title;
	private int size;
	
	int index, viewWidth, viewHeight;
	private float density;

	public GroupHeaderItem(ContactItem data, ContactListStyle item, int theSize) {
		
		styles  = item;
		// Screen density, used below to turn dp values into pixels.
		density = (AgentRuntime.appContext.getResources().getDisplayMetrics().density);
		
		groupName = data.getName();
		// An expanded group gets the show icon, a collapsed one the hide icon.
		icon = ((BitmapDrawable)getResources().getDrawable(data.isExpanded() ? R.drawable.ic_contact_list_group_show: R.drawable.ic_contact_list_group_hide)).getBitmap();
		
		size = theSize;
	}
	
	public final void updateGroup(ContactItem data)
	{
		groupName = data.getName();
		icon = ((BitmapDrawable)getResources().getDrawable(data.isExpanded() ? R.drawable.ic_contact_list_group_show: R.drawable.ic_contact_list_group_hide)).getBitmap();
		// Re-runs layout because a new name or icon width changes the ellipsized title.
		updateLayout();
	}
	
	@Override
	public final int getViewType() {

		return 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
        
		// The gradient belongs to the shared style, so it is resized to this view on every draw
		// before use.
		styles.expandableGradient.setSize(viewWidth, viewHeight);
		styles.expandableGradient.setBounds(0, 0, viewWidth, viewHeight);
		styles.expandableGradient.draw(canvas);
		
		canvas.drawText(title, titleX, titleY, styles.groupNameTextPaint);
		
		canvas.drawBitmap(icon, iconX, iconY, null);
		
        // Drawn two pixels above the bottom edge so the one-pixel stroke stays inside the view.
        canvas.drawLine(0, viewHeight-2, viewWidth, viewHeight-2, styles.bottomLinePaint);
        
        canvas.drawLine(0, 0, viewWidth, 0, styles.topLinePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		
		// Size 40 gives a 40dp row and any other size 32dp; adding 0.5 before the cast rounds to
		// nearest, so density 1.5 gives 40*1.5+0.5 = 60.5, or 60 px.
		switch(size) {
		case 40:
			height = (int) (40 * density + 0.5f);
			break;
		default:
			height = (int) (32 * density + 0.5f);
			break;
		}
		
		setMeasuredDimension(width, height);
        
    	updateLayout();
	}
	
	private void updateLayout() {

		int glyphSize = 0;
    	int w = getMeasuredWidth();
    	int h = getMeasuredHeight();

		// Width left for text after three margins and the icon; with w 480, margin 10 and a 24 px
		// icon that is 426 px.
		glyphSize = w-styles.margin*3-icon.getWidth();
		
	    // Title
		switch(size) {
		case 40:
			// Sets the size on the paint shared through styles, so it applies to every header that
			// draws with it.
			styles.groupNameTextPaint.setTextSize(18*density + 0.5f);
			break;
		default:
			styles.groupNameTextPaint.setTextSize(14*density + 0.5f);
			break;
		}
	    
		// Cuts the end of the name and adds an ellipsis when it is wider than glyphSize.
		title = (String) TextUtils.ellipsize(groupName, styles.groupNameTextPaint, glyphSize, TextUtils.TruncateAt.END); 

		switch(size) {
		case 40:
			iconX = (int) (8 * density + 0.5f);
			iconY = (int) (14 * density + 0.5f);
			break;
		default:
			iconX = (int) (7 * density + 0.5f);
			iconY = (int) (9 * density + 0.5f);
			break;
		}
		
		switch(size) {
		case 40:
			titleX = (int) (24 * density + 0.5f);
			titleY = (int) (26 * density + 0.5f);
			break;
		default:
			titleX = (int) (24 * density + 0.5f);
			titleY = (int) (20 * density + 0.5f);
			break;
		}
		
		// Divider positions derive from the divider-height resource: one pixel in from the top and
		// bottom edges.
		topDividerY = getResources().getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_divider_hight)-1;
		dividerY = h-getResources().getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_divider_hight)-1;
		index = w;
		viewWidth = w;
		// Stored so onDraw uses the same size that layout used.
		viewHeight = h;
    	
    	invalidate();
	}
}
