package agent.mail.mailbox;

import agent.mail.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin scroll bar to display on the right side of the mailbox view.
 * It is drawn as a filled rounded rectangle whose position and height
 * are set by the container through setHeightAndPosition.
 */
public class MailMessagesScrollBarView extends View {
    private static final String LOG_TAG = "MailMessagesScrollBarView";
    /**
     * Top of the bar in pixels, measured in this view's own coordinates from its top edge.
     */
    private int mScrollViewPosition;
    /**
     * Height of the bar in pixels. It is set only through setHeightAndPosition, so it stays 0 and
     * the bar has no height until the first call.
     */
    private int mScrollViewHeigh;
    private Paint mPaint;
    private RectF mRect;
    private final float mDensityScale;  
    private int mLastWidthMeasureSpec;
    private int mLastHeightMeasureSpec;
    
    private MailboxItemStyles mPaintTools;
    
    public MailMessagesScrollBarView(Context context) {
        super(context);
        mDensityScale = context.getResources().getDisplayMetrics().density;
        // notice that we DO NOT use mailbox item styles
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Both constructors must set up the paint the same way. The colour comes from a resource
        // rather than from the mailbox item styles.
        mPaint.setColor(getContext().getResources().getColor(R.color.mailbox_item_theme_readed));
        mRect = new RectF();

    }
    
    public MailMessagesScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensityScale = context.getResources().getDisplayMetrics().density;
        // notice that we DO NOT use mailbox item styles
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(getContext().getResources().getColor(R.color.mailbox_item_theme_readed));
        mRect = new RectF();
    }

    /**
     * this is the public method that will be called by
     * the container activity to tell the view where
     * to position itself and what size to be.
     * @param scrollBarHeight
     * @param scrollBarPosition
     */
    public void setHeightAndPosition(int scrollBarHeight, int scrollBarPosition) {
        mScrollViewHeigh = scrollBarHeight;
        mScrollViewPosition = scrollBarPosition;
        // Only the drawn rectangle moves and the measured size stays the same, so a redraw is
        // enough and no new layout is requested.
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // measure what's the best height and width for our view to be displayed
      adjustViewFields(widthMeasureSpec, heightMeasureSpec);
      setMeasuredDimension(measureWidth(widthMeasureSpec),
                           measureHeight(heightMeasureSpec));
      mLastWidthMeasureSpec = widthMeasureSpec;
      mLastHeightMeasureSpec = heightMeasureSpec;      
    }
    
    /** 
     * Adjust MailMessagesScrollBarView fields according to the given measure specs.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    private void adjustViewFields(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = getSize(widthMeasureSpec);
        int parentHeight = measureHeight(heightMeasureSpec);
    }

    private int measureWidth(int measureSpec) {
        // The bar is always 10 raw pixels wide, whatever the spec says. This width is not scaled
        // by mDensityScale.
        return (int) (10);
    }


    private int measureHeight(int measureSpec) {
      int preferred =  getSize(measureSpec);
      return preferred;
    }

    
    /**
     * All three modes return the spec size unchanged, so an UNSPECIFIED spec of 0 gives a height
     * of 0.
     */
    private int getSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
        // We were told how big to be
        case MeasureSpec.EXACTLY:
          result = specSize;
          break;
        // The child can be as large as it wants up to the specified size.
        case MeasureSpec.AT_MOST:
          result = specSize;
          break;
        // The parent has not imposed any constraint on the child.
        case MeasureSpec.UNSPECIFIED:
        default:
            // parent wants us to be use all the space available.
            result = specSize;
            break;
        }
        return result;
    } 
    
    @Override
    protected void onDraw(Canvas canvas) {
        int totalWidth = getWidth();
        int totalHeight = getHeight();
        // The container sets only the vertical extent, and the bar spans the full width. Values
        // are not clamped, so any part past getHeight() is clipped away.
        mRect.set(0, mScrollViewPosition, totalWidth, mScrollViewPosition + mScrollViewHeigh);
        // The 2-pixel corner radius is not scaled by density.
        canvas.drawRoundRect(mRect, 2, 2, mPaint);
    }

}
