package agent.mail.mailbox.addressbook;

import agent.mail.R;
import agent.mail.mailbox.MailboxItemStyles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Represents the header bar between search bar and the list.
 * 
 */
public class AddressbookHeaderBarView extends View {

	// Some paint tools to draw the widget
	private MailboxItemStyles mPaintTools = new MailboxItemStyles(0);

	private String mName;
	private String mNameToDraw;
	private int mNameLeft;
	private int mNameBaseline;

	// Members for tracking size of this view when onMeasure() was last called
	private int mLastWidthMeasureSpec;
	private int mLastHeightMeasureSpec;

	// A standard density constant. We will scale the view to fit according to
	// this
	private final float mDensityScale;

	private GradientDrawable mBackgroundGradientDrawable;

	/**
	 * Constructs this view based on the provided context.
	 * 
	 * @param ctx
	 */
	public AddressbookHeaderBarView(Context ctx) {
		super(ctx);

		// Get the resource reference and calculate screen density scale
		mDensityScale = ctx.getResources().getDisplayMetrics().density;

		// Load gradient background
		mBackgroundGradientDrawable = (GradientDrawable) ctx.getResources().getDrawable(
				R.drawable.mailbox_header_view_gradient);
		mBackgroundGradientDrawable.setDither(true);

	}

	/**
	 * Constructs this view based on the provided context and set of attributes.
	 * 
	 * @param ctx
	 * @param attrs
	 */
	public AddressbookHeaderBarView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		// Get the resource reference and calculate screen density scale
		mDensityScale = ctx.getResources().getDisplayMetrics().density;

		// Load gradient background
		mBackgroundGradientDrawable = (GradientDrawable) ctx.getResources().getDrawable(
				R.drawable.mailbox_header_view_gradient);
		mBackgroundGradientDrawable.setDither(true);

	}

	public void set(String name) {

		mName = name;

		if (mLastWidthMeasureSpec != 0) {
			adjustViewFields(mLastWidthMeasureSpec, mLastHeightMeasureSpec);
		}
	}

	/**
	 * Overrides the default measurement of this UI element. This routine is called by Android system when measure
	 * point reached for this view.
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// here we need to do all our size calculations
		adjustViewFields(widthMeasureSpec, heightMeasureSpec);

		// We must call setMeasuredDimension() before we return
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

		// Save the measure specs in effect for our reference
		mLastWidthMeasureSpec = widthMeasureSpec;
		mLastHeightMeasureSpec = heightMeasureSpec;
	}

	/**
	 * Calculate various variables that we have chosen to cache rather than recompute on every paint cycle.
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	private void adjustViewFields(int widthMeasureSpec, int heightMeasureSpec) {
		int itemWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int itemHeight = measureHeight(heightMeasureSpec);

		// Calculate the name position and the ellipsized name
		mNameLeft = (int) (11 * mDensityScale + 0.5f);
		mNameBaseline = (int) (22 * mDensityScale + 0.5f);
		int maxWidth = itemWidth - mNameLeft - (int) (8 * mDensityScale + 0.5f);

		String name;
		if (mName == null) {
			name = ""; // $NON-NLS-1$
		}
		else {
			name = mName;
		}
		CharSequence result = TextUtils.ellipsize(name, mPaintTools.authorTextPaint, maxWidth, TextUtils.TruncateAt.END);
		mNameToDraw = (String) result;
	}

	/**
	 * Determine the width for this UI element based onthe dimensions available and the contents of that element.
	 * 
	 * @param widthMeasureSpec
	 * @return
	 */
	private int measureWidth(int widthMeasureSpec) {
		int result = View.MeasureSpec.getSize(widthMeasureSpec);
		return result;
	}

	/**
	 * Determine the height for this UI element based onthe dimensions available and the contents of that element.
	 * 
	 * @param heightMeasureSpec
	 * @return
	 */
	private int measureHeight(int heightMeasureSpec) {
		int result = (int) (32 * mDensityScale + 0.5f);
		return result;
	}

	/**
	 * Called by the Android system when this item requires drawing to the canvas. This occurs as a result ofthe
	 * invalidate() method being called.
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Save width and height of this widget
		// We still need to invoke these methods because a resize event may have
		// occurred. Resize events
		// are not visible to this class; the system uses these events to
		// trigger measure/layout/draw events.
		int width = getWidth();
		int height = getHeight();

		// Draw gradient background
		mBackgroundGradientDrawable.setSize(width, height);
		mBackgroundGradientDrawable.setBounds(0, 0, width, height);
		mBackgroundGradientDrawable.draw(canvas);

		// Draw name
		canvas.drawText(mNameToDraw, mNameLeft, mNameBaseline, mPaintTools.folderNameUnreadPaint);

		// Top border
		canvas.drawLine(0, 0, width, 0, mPaintTools.folderItemBorderTopPaint);

		// Bottom border
		canvas.drawLine(0, height - 2, width, height - 2, mPaintTools.folderItemBorderBottomPaint);
	}

}
