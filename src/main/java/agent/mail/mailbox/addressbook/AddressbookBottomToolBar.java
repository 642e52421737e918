package agent.mail.mailbox.addressbook;

import agent.mail.R;
import agent.mail.mailbox.MailboxItemStyles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A toolbar with a search button, an action button and a refresh button.
 * 
 * 
 */
public class AddressbookBottomToolBar extends View {
    // Members for tracking size of this view when onMeasure() was last called
    private int mLastWidthMeasureSpec;
    private int mLastHeightMeasureSpec;

    // Some paint tools to draw the widget
    private MailboxItemStyles mPaintTools = new MailboxItemStyles(0);

    // Bitmaps
    private Bitmap mSearchBitmap;
    private Bitmap mRefreshBitmap;

    // Rectangles to draw bitmaps and help calculation
    private Rect mASearchRect;
    private Rect mRefreshRect;

    private GradientDrawable mBackgroundGradientDrawable;

    // Delimiters
    private int mLeftDelimeterXLeft;
    private int mLeftDelimeterXRight;
    private int mRightDelimeterXLeft;
    private int mRightDelimeterXRight;

    // TextVew 'Select'
    private String mSendString;
    private int mSelectBaseline;
    private int mSelectLeft;

    // A standard density constant. We will scale the view to fit according to
    // this
    private final float mDensityScale;

    private AddressbookToolBarListener mHandler;

    /**
     * Constructs this view based on the provided context.
     * 
     * @param ctx
     */
    public AddressbookBottomToolBar(Context ctx) {
        super(ctx);

        // Get the resource reference and calculate screen density scale
        mDensityScale = ctx.getResources().getDisplayMetrics().density;

        // Load images

        mSearchBitmap =
                ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_search))
                        .getBitmap();
        mRefreshBitmap =
                ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_refresh))
                        .getBitmap();

        // Load gradient background
        mBackgroundGradientDrawable =
                (GradientDrawable) ctx.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_gradient);
        mBackgroundGradientDrawable.setDither(true);

        // The following Rects will be ready for use in onDraw(), skipping the
        // calculations
        mASearchRect = new Rect();
        mRefreshRect = new Rect();

        // Cache the 'Select' string
        mSendString = ctx.getString(R.string.mailbox_addressbook_select);
    }

    /**
     * Constructs this view based on the provided context and set of attributes.
     * 
     * @param ctx
     * @param attrs
     */
    public AddressbookBottomToolBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        // Get the resource reference and calculate screen density scale
        mDensityScale = ctx.getResources().getDisplayMetrics().density;

        // Load images

        mSearchBitmap =
                ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_search))
                        .getBitmap();
        mRefreshBitmap =
                ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_refresh))
                        .getBitmap();

        // Load gradient background
        mBackgroundGradientDrawable =
                (GradientDrawable) ctx.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_gradient);
        mBackgroundGradientDrawable.setDither(true);

        // The following members will be ready for use in onDraw(), skipping the
        // calculations
        mASearchRect = new Rect();
        mRefreshRect = new Rect();

        mSendString = ctx.getString(R.string.mailbox_addressbook_select);
    }

    public void setHandler(AddressbookToolBarListener toolBarListener) {
        mHandler = toolBarListener;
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

        // Get center of the widget
        int center = itemWidth / 2;

        // Get one quarter of the screen width
        int quarter = itemWidth / 4;

        // Setup 'search' button
        mASearchRect.left = (quarter - (int) (40 * mDensityScale + 0.5f)) / 2;
        mASearchRect.right = mASearchRect.left + (int) (40 * mDensityScale + 0.5f);
        mASearchRect.top = 0;
        mASearchRect.bottom = itemHeight;

        // Setup 'refresh' button
        mRefreshRect.right = itemWidth - (quarter - (int) (40 * mDensityScale + 0.5f)) / 2;
        mRefreshRect.left = mRefreshRect.right - (int) (40 * mDensityScale + 0.5f);
        mRefreshRect.top = 0;
        mRefreshRect.bottom = itemHeight;

        // Calculate vertical delimeters
        mLeftDelimeterXLeft = quarter;
        mLeftDelimeterXRight = quarter + 1;
        mRightDelimeterXRight = itemWidth - quarter;
        mRightDelimeterXLeft = itemWidth - quarter - 1;

        // Setup 'Select' text
        mSelectLeft =
                (center - 4 - (int) mPaintTools.whiteBoldTextPaint.measureText(mSendString)) / 2 + quarter + 2;
        mSelectBaseline = (int) (25 * mDensityScale + 0.5f);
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
        int result = (int) (40 * mDensityScale + 0.5f);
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

        // Draw bitmaps
        canvas.drawBitmap(mSearchBitmap, null, mASearchRect, mPaintTools.bitmapPaint);
        canvas.drawBitmap(mRefreshBitmap, null, mRefreshRect, mPaintTools.bitmapPaint);

        // Draw 'Select' string
        canvas.drawText(mSendString, mSelectLeft, mSelectBaseline, mPaintTools.whiteBoldTextPaint);

        // Top border
        canvas.drawLine(0, 0, width, 0, mPaintTools.darkOverlayPaint);

        // Draw delimeters
        canvas.drawLine(mLeftDelimeterXLeft, 0, mLeftDelimeterXLeft, height, mPaintTools.translucentPaint);
        canvas.drawLine(mLeftDelimeterXRight, 0, mLeftDelimeterXRight, height,
                mPaintTools.translucentWhitePaint);

        canvas.drawLine(mRightDelimeterXRight, 0, mRightDelimeterXRight, height, mPaintTools.translucentPaint);
        canvas.drawLine(mRightDelimeterXLeft, 0, mRightDelimeterXLeft, height,
                mPaintTools.translucentWhitePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && (isSearchClicked(event.getX(), event.getY()) || isSelectClicked(event.getX(), event.getY()) || isRefreshClicked(
                        event.getX(), event.getY()))) {
            // Consume the press so that the matching release is delivered here
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isSearchClicked(event.getX(), event.getY())) {
                mHandler.onSearchClicked();
                return true;
            }
            if (isSelectClicked(event.getX(), event.getY())) {
                mHandler.onSelectClicked();
                return true;
            }
            if (isRefreshClicked(event.getX(), event.getY())) {
                mHandler.onRefreshClicked();
                return true;
            }
        }

        // Still here?
        return false;

    }

    private boolean isSearchClicked(float x, float y) {
        return x < mLeftDelimeterXLeft;
    }

    private boolean isSelectClicked(float x, float y) {
        return x > mLeftDelimeterXRight && x < mRightDelimeterXLeft;
    }

    private boolean isRefreshClicked(float x, float y) {
        return x > mRightDelimeterXRight;
    }

}
