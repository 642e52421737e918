package agent.mail.mailbox;

import agent.mail.R;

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
 * Right toolbar of the mailbox view in the mailContentView mode;
 * it has options relevent to an opened message:
 * mark as spam and forward.
 */

public class MailboxMailContentRightToolbarView extends View {  
  
  private final float mDensityScale;
  
  private GradientDrawable mBackgroundGradientDrawable;
  private Bitmap mMoveForwardBitmap;
  private Bitmap mMarkSpamBitmap;
  private Rect mMoveForwardRect;
  private Rect mMarkSpamRect;
 
  private MailboxItemStyles mPaintTools = new MailboxItemStyles(0);
  
  private int mLastWidthMeasureSpec;
  private int mLastHeightMeasureSpec;

  
  private MailContentToolbarHandler mHandler;
  
  public MailboxMailContentRightToolbarView(final Context context) {
    super(context);
    mDensityScale = context.getResources().getDisplayMetrics().density;
    mMoveForwardBitmap = ((BitmapDrawable)context.getResources()
       .getDrawable(R.drawable.mailbox_mailcontent_forward)).getBitmap();
    mMarkSpamBitmap = ((BitmapDrawable)context.getResources()
       .getDrawable(R.drawable.mailbox_maillist_active_toolbar_mark_spam)).getBitmap();
    mBackgroundGradientDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.mailbox_right_toolbar_gradient);
    mBackgroundGradientDrawable.setDither(true);
    mMoveForwardRect = new Rect();
    mMarkSpamRect = new Rect();
  }
  
  public MailboxMailContentRightToolbarView(final Context context, AttributeSet attrs) {
    super(context, attrs);
    mDensityScale = context.getResources().getDisplayMetrics().density;
    mMoveForwardBitmap = ((BitmapDrawable)context.getResources()
       .getDrawable(R.drawable.mailbox_mailcontent_forward)).getBitmap();
    mMarkSpamBitmap = ((BitmapDrawable)context.getResources()
       .getDrawable(R.drawable.mailbox_maillist_active_toolbar_mark_spam)).getBitmap();
    mBackgroundGradientDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.mailbox_right_toolbar_gradient);
    mBackgroundGradientDrawable.setDither(true);
    mMoveForwardRect = new Rect();
    mMarkSpamRect = new Rect();
  }
  
  
  /**
   * Sets handler for toolbar events
   * @param handler
   */
  public void setHandler(final MailContentToolbarHandler handler) {
    mHandler = handler;
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // measure what's the best height and width for our view to be displayed
    // and calculate drawing properties
    adjustViewFields(widthMeasureSpec, heightMeasureSpec);
    // set the measure specs
    setMeasuredDimension(measureWidth(widthMeasureSpec),
                         measureHeight(heightMeasureSpec));
    mLastWidthMeasureSpec = widthMeasureSpec;
    mLastHeightMeasureSpec = heightMeasureSpec;
  }

  /** 
   * Adjust MailboxMailContentRightToolbarView fields according to the given measure specs.
   * @param widthMeasureSpec
   * @param heightMeasureSpec
   */
  private void adjustViewFields(final int widthMeasureSpec, final int heightMeasureSpec) {
    int parentWidth = getSize(widthMeasureSpec);
    // Unlike the bottom toolbar, this view takes its height from the spec, so the icons follow the
    // parent's height.
    int parentHeight = measureHeight(heightMeasureSpec);

    // Calculate drawing areas for our "buttons"
    // Capture mark spam button rect.
    mMarkSpamRect.left = parentWidth - (int)(60 * mDensityScale + 0.5f);
    mMarkSpamRect.bottom = parentHeight - (int)(20 * mDensityScale + 0.5f);
    mMarkSpamRect.right = mMarkSpamRect.left + (int)(40 * mDensityScale + 0.5f);
    mMarkSpamRect.top = mMarkSpamRect.bottom - (int)(40 * mDensityScale + 0.5f);
    // Capture forward button rect.
    mMoveForwardRect.left = parentWidth - (int)(60 * mDensityScale + 0.5f);
    mMoveForwardRect.bottom = mMarkSpamRect.top - (int)(20 * mDensityScale + 0.5f);
    mMoveForwardRect.right = mMoveForwardRect.left + (int)(40 * mDensityScale + 0.5f);
    mMoveForwardRect.top = mMoveForwardRect.bottom - (int)(40 * mDensityScale + 0.5f);   
  }
  
  private int measureWidth(int measureSpec) {
    int preferred =  getSize(measureSpec);
    return preferred;
  }

  private int measureHeight(int measureSpec) {
    int preferred =  getSize(measureSpec);
    return preferred;
  }
  
  /**
   * Utility method to get the actual size of the view to be drawn
   * @param measureSpec The measure specifications
   * @return The size of the view to be drawn
   */
  private int getSize(int measureSpec) {
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    switch (specMode) {
      // We were told how big to be
      case MeasureSpec.EXACTLY: result = specSize;
                                break;
      // The child can be as large as it wants up to the specified size.
      case MeasureSpec.AT_MOST: result = specSize;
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
  protected void onDraw(final Canvas canvas) {
    // get view width and height
    int totalWidth = getWidth();
    int totalHeight = getHeight();
    // Draw background
    mBackgroundGradientDrawable.setSize((int)(80 * mDensityScale + 0.5f), totalHeight);
    mBackgroundGradientDrawable.setBounds(totalWidth - (int)(80 * mDensityScale + 0.5f),
                                          0,
                                          totalWidth,
                                          totalHeight);
    mBackgroundGradientDrawable.draw(canvas);
    // Draw icons
    canvas.drawBitmap(mMarkSpamBitmap, null, mMarkSpamRect, mPaintTools.bitmapPaint);
    canvas.drawBitmap(mMoveForwardBitmap, null, mMoveForwardRect, mPaintTools.bitmapPaint);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every press is taken so that the release reaches this view
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      return true;
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      if (isClickedOnMarkSpam(event.getX(), event.getY())) {
        // A handler is optional. Without one, releases are still consumed but nothing else
        // happens.
        if (mHandler != null) {
          mHandler.onMarkSpamClicked();
        }
        return true;
      } else if (isClickedOnMoveForward(event.getX(), event.getY())) {
        if (mHandler != null) {
          mHandler.onMoveForwardClicked();
        }       
        return true;
      } else {
        if (mHandler != null) {
          mHandler.onBlankClicked();
        }
        return true;
      }      
    } else {
      return false;
    }
  }
  
  /**
   * The hit area spans the whole 80dp strip, not just the 40dp icon. The y bounds are strict, so
   * the exact top and bottom edge rows miss.
   */
  private boolean isClickedOnMarkSpam(float x, float y) {
    return (y < mMarkSpamRect.bottom && 
            y > mMarkSpamRect.top &&
            x > getWidth() - (int)(80 * mDensityScale + 0.5f));
  }

  private boolean isClickedOnMoveForward(float x, float y) {
    return (y < mMoveForwardRect.bottom && 
        y > mMoveForwardRect.top &&
        x > getWidth() - (int)(80 * mDensityScale + 0.5f));
  }

}
