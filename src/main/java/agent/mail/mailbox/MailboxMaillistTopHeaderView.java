package agent.mail.mailbox;

import agent.mail.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Header above the mail list: a gradient background, the folder name and an unread counter.
 */
public class MailboxMaillistTopHeaderView extends View {

    /**
     * The density scale used to convert the absolute pixel values 
     * used in this widget to scaled pixels. Scaled pixels will render the
     * widget to the same physical size across different devices that have
     * different density screens.
     */
    private final float mDensityScale;

    private String mName;
    private int mUnreadCount;

    private int mLastWidthMeasureSpec;
    private int mLastHeightMeasureSpec;

    private int mNameLeft;
    private int mNameBaseline;
    private String mNameToDraw;

    private int mUnreadLeft;
    private int mUnreadBaseline;
    private String mUnreadCountToDraw;

    private MailboxItemStyles mPaintTools = new MailboxItemStyles(0);
    private GradientDrawable mBackgroundGradientDrawable;
    private Rect mUnreadCounterRect;

    public MailboxMaillistTopHeaderView(Context context) {
        super(context);
        mDensityScale = context.getResources().getDisplayMetrics().density;
        // The cast requires the resource to be a gradient drawable; dithering smooths its colour
        // bands.
        mBackgroundGradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.mailbox_header_view_gradient);
        mBackgroundGradientDrawable.setDither(true);
        mUnreadCounterRect = new Rect();
    }

    public MailboxMaillistTopHeaderView(Context context, AttributeSet attributes) {
        super(context, attributes);
        mDensityScale = context.getResources().getDisplayMetrics().density;
        mBackgroundGradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.mailbox_header_view_gradient);
        mBackgroundGradientDrawable.setDither(true);
        mUnreadCounterRect = new Rect();
    }
    
    /**
     * Sets the folder name and the unread count shown in the header.
     * @param name the folder name, may be null.
     * @param unreadCount the number of unread messages.
     */
    public void set(String name, int unreadCount) {
        mName = name;
        mUnreadCount = unreadCount;
        // Before the first measure no spec exists yet; onMeasure computes the fields then.
        if (mLastWidthMeasureSpec != 0) {
            adjustViewFields(mLastWidthMeasureSpec, mLastHeightMeasureSpec);
        }
        // Only a redraw is needed, since the measured size does not depend on name or count.
        invalidate();
    }
    
    /** Measure the view: the full available width and a fixed header height.
     * 
     * @param widthSpec horizontal space requirements.
     * @param heightSpec vertical space requirements.
     */
    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        adjustViewFields(widthSpec, heightSpec);

        setMeasuredDimension(measureWidth(widthSpec),
                measureHeight(heightSpec));
        mLastWidthMeasureSpec = widthSpec;
        mLastHeightMeasureSpec = heightSpec;
    }
    
    private void adjustViewFields(int widthSpec, int heightSpec) {

        final int width = MeasureSpec.getSize(widthSpec);
        measureHeight(heightSpec);

        mNameLeft = (int)(CONTENT_MARGIN_LEFT * mDensityScale + 0.5f);
        mNameBaseline = (int)(NAME_BASELINE * mDensityScale + 0.5f);
        // Measure the unread msg counter
        int unreadCountWidth = 0;
        if (mUnreadCount > 0) {
            mUnreadCountToDraw = String.valueOf(mUnreadCount);
            // unread counter width can be max width, or auto-fit for large counts
            int autoFitCounterWidth = (int) mPaintTools.unreadCounterPaint.measureText(mUnreadCountToDraw);
            int maxCounterWidth = (int)(UNREAD_COUNTER_MAX_WIDTH * mDensityScale + 0.5f);
            // Same rule as the list rows: 24dp unless text plus 12dp is wider. At density 1, 30 px
            // text gives a 42 px box.
            int unreadCounterEstWidth =
                (autoFitCounterWidth > (maxCounterWidth - (int)(12 * mDensityScale + 0.5f))) ?
                        autoFitCounterWidth + (int)(12 * mDensityScale + 0.5f) : maxCounterWidth;
            mUnreadCounterRect.right = width - (int)(CONTENT_MARGIN_RIGHT * mDensityScale + 0.5f);
            // The box spans 4dp..28dp vertically, inside the 32dp header.
            mUnreadCounterRect.top = (int)(4 * mDensityScale + 0.5f);
            mUnreadCounterRect.bottom = (int)(28 * mDensityScale + 0.5f);
            
            mUnreadCounterRect.left = mUnreadCounterRect.right - unreadCounterEstWidth;
            mUnreadLeft = mUnreadCounterRect.left + (int)(6 * mDensityScale + 0.5f);
            //find the base line for text inside unread counter box
            float unreadCounterFontHeight = -(mPaintTools.unreadCounterPaint.getFontMetrics().descent - -mPaintTools.unreadCounterPaint.getFontMetrics().top);
            // At density 1 with font height 10: 28 - (24 - 10) / 2 - 1 = 20.
            mUnreadBaseline = mUnreadCounterRect.bottom - ((int)(24 * mDensityScale + 0.5f) - (int)unreadCounterFontHeight)/2 - 1;
            
            unreadCountWidth = mUnreadCounterRect.right - mUnreadCounterRect.left;
        }
        // Determine how much horizontal space we have remaining for the 
        // display name. If there isn't enough space, we will ellipsize.
        final int remainingSize = width - mNameLeft
                                        - unreadCountWidth - (int)(16 * mDensityScale + 0.5f);
        // A null name is drawn as empty text, because drawText needs a non-null string.
        if (mName == null)
        	mNameToDraw = "";
        else
        	mNameToDraw = (String) TextUtils.ellipsize(mName, mPaintTools.primaryTextPaint,
                remainingSize, TextUtils.TruncateAt.END);
    }

    private int measureWidth(int widthSpec) {
        return MeasureSpec.getSize(widthSpec);
    }

    private int measureHeight(int heightSpec) {
        // Ignores the spec and always returns 32dp, e.g. 48 px at density 1.5.
        return (int)(HEADER_VIEW_HEIGHT * mDensityScale + 0.5f);
    }

    @Override protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // draw gradient as the background
        mBackgroundGradientDrawable.setSize(width, height);
        mBackgroundGradientDrawable.setBounds(0, 0, width, height);
        mBackgroundGradientDrawable.draw(canvas);

        // draw the folder display name
        canvas.drawText(mNameToDraw, mNameLeft, mNameBaseline, mPaintTools.profileNameTextPaint);

        // Draw unread msgs count
        if (mUnreadCount > 0) {
            // Draw the unread msgs count background
            mPaintTools.unreadCounterDrawable.setBounds(mUnreadCounterRect);
            mPaintTools.unreadCounterDrawable.draw(canvas);
            // Draw unread msgs count
            canvas.drawText(mUnreadCountToDraw, mUnreadLeft, mUnreadBaseline, mPaintTools.unreadCounterPaint);
        }

        // draw the highlight & shadow to the top & bottom of the view
        canvas.drawLine(0, 0, width, 0, mPaintTools.itemBorderTopPaint);
        // add shadow 2 under the view
        canvas.drawLine(0, height - 2, width, height - 2, mPaintTools.itemBorderBottomPaint);
    }

    /**
     * Sizes in dp, scaled by the density where used.
     */
    static private final int UNREAD_COUNTER_MAX_WIDTH = 24;
    static private final int HEADER_VIEW_HEIGHT = 32;
    static private final int CONTENT_MARGIN_LEFT = 11;
    static private final int CONTENT_MARGIN_RIGHT = 8;
    //TODO: try to remove these hard code position offset
    static private final int NAME_BASELINE = 22;
}
