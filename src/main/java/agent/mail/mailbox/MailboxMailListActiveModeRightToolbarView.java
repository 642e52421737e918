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
 * Right toolbar of the mailbox view in the mailListView
 * active mode; it has the options mark unread, mark read and move.
 */
public class MailboxMailListActiveModeRightToolbarView extends View {
  
  private final float mDensityScale;
  
  private GradientDrawable mBackgroundGradientDrawable;
  private Bitmap mMarkUnreadBitmap;
  private Bitmap mMarkReadBitmap;
  private Bitmap mMoveBitmap;
  private Rect mMarkUnreadRect;
  private Rect mMarkReadRect;
  private Rect mMoveRect;

 
  private MailboxItemStyles mPaintTools = new MailboxItemStyles(0);
  
  private int mLastWidthMeasureSpec;
  private int mLastHeightMeasureSpec;

  
  private MailListToolbarHandler mHandler;
  
  public MailboxMailListActiveModeRightToolbarView(final Context context) {
    super(context);
    mDensityScale = context.getResources().getDisplayMetrics().density;
    mMarkUnreadBitmap = ((BitmapDrawable)context.getResources()
       .getDrawable(R.drawable.mailbox_maillist_active_toolbar_mark_unread)).getBitmap();
    mMarkReadBitmap = ((BitmapDrawable)context.getResources()
       .getDrawable(R.drawable.mailbox_maillist_active_toolbar_mark_read)).getBitmap();
    mMoveBitmap = ((BitmapDrawable)context.getResources()
       .getDrawable(R.drawable.mailbox_maillist_active_toolbar_move)).getBitmap();
    mBackgroundGradientDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.mailbox_right_toolbar_gradient);
    mBackgroundGradientDrawable.setDither(true);
    mMarkUnreadRect = new Rect();
    mMarkReadRect = new Rect();
    mMoveRect = new Rect();
  }
  
  public MailboxMailListActiveModeRightToolbarView(final Context context, AttributeSet attrs) {
    super(context, attrs);
    mDensityScale = context.getResources().getDisplayMetrics().density;
    mMarkUnreadBitmap = ((BitmapDrawable)context.getResources()
        .getDrawable(R.drawable.mailbox_maillist_active_toolbar_mark_unread)).getBitmap();
     mMarkReadBitmap = ((BitmapDrawable)context.getResources()
        .getDrawable(R.drawable.mailbox_maillist_active_toolbar_mark_read)).getBitmap();
     mMoveBitmap = ((BitmapDrawable)context.getResources()
        .getDrawable(R.drawable.mailbox_maillist_active_toolbar_move)).getBitmap();
     mBackgroundGradientDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.mailbox_right_toolbar_gradient);
     mBackgroundGradientDrawable.setDither(true);
     mMarkUnreadRect = new Rect();
     mMarkReadRect = new Rect();
     mMoveRect = new Rect();
  }
  
  
  /**
   * Sets handler for toolbar events
   * @param handler
   */
  public void setHandler(final MailListToolbarHandler handler) {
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
   * Adjust MailboxMailListActiveModeRightToolbarView fields according to the given measure specs.
   * @param widthMeasureSpec
   * @param heightMeasureSpec
   */
  private void adjustViewFields(final int widthMeasureSpec, final int heightMeasureSpec) {
    int parentWidth = getSize(widthMeasureSpec);
    // The height comes from the spec, so the icon stack is anchored to the bottom of whatever
    // height the parent gives.
    int parentHeight = measureHeight(heightMeasureSpec);

    // Calculate drawing areas for our "buttons"
    // Capture the location of the "move" button.
    mMoveRect.left = parentWidth - (int)(60 * mDensityScale + 0.5f);
    // Each rect's bottom depends on the top of the one below it, so these blocks must run in this
    // order.
    mMoveRect.bottom = parentHeight - (int)(20 * mDensityScale + 0.5f);
    mMoveRect.top = mMoveRect.bottom - (int)(40 * mDensityScale + 0.5f);
    mMoveRect.right = mMoveRect.left + (int)(40 * mDensityScale + 0.5f);
    // Capture the location of the "mark read" button, above "move"
    mMarkReadRect.left = parentWidth - (int)(60 * mDensityScale + 0.5f);
    mMarkReadRect.bottom = mMoveRect.top - (int)(20 * mDensityScale + 0.5f);
    mMarkReadRect.right = mMarkReadRect.left + (int)(40 * mDensityScale + 0.5f);
    mMarkReadRect.top = mMarkReadRect.bottom - (int)(40 * mDensityScale + 0.5f);
    // Capture the location of the "mark unread" button.
    mMarkUnreadRect.left = parentWidth - (int)(60 * mDensityScale + 0.5f);
    mMarkUnreadRect.bottom = mMarkReadRect.top - (int)(20 * mDensityScale + 0.5f);
    mMarkUnreadRect.right = mMarkUnreadRect.left + (int)(40 * mDensityScale + 0.5f);
    mMarkUnreadRect.top = mMarkUnreadRect.bottom - (int)(40 * mDensityScale + 0.5f);    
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
    canvas.drawBitmap(mMoveBitmap, null, mMoveRect, mPaintTools.bitmapPaint);
    canvas.drawBitmap(mMarkReadBitmap, null, mMarkReadRect, mPaintTools.bitmapPaint);
    canvas.drawBitmap(mMarkUnreadBitmap, null, mMarkUnreadRect, mPaintTools.bitmapPaint);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every press is taken so that the release reaches this view
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      return true;
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      // The zone for the Move icon reports onForwardClicked. The zones do not overlap, so the
      // order of these tests does not matter while the 20dp gaps remain.
      if (isClickedOnForward(event.getX(), event.getY())) {
        // A handler is optional. Without one, releases are still consumed.
        if (mHandler != null) {
          mHandler.onForwardClicked();
        }
        return true;
      } else if (isClickedOnMarkRead(event.getX(), event.getY())) {
        if (mHandler != null) {
          mHandler.onMarkReadClicked();
        }       
        return true;
      } else if (isClickedOnMarkUnread(event.getX(), event.getY())) {
        if (mHandler != null) {
          mHandler.onMarkUnreadClicked();
        }       
        return true;
      } else {
        return true;
      }      
    } else {
      return false;
    }
  }
  
  /**
   * This hit test uses mMoveRect. The x range is the whole 80dp strip, and the y bounds are
   * strict.
   */
  private boolean isClickedOnForward(float x, float y) {
    return (y < mMoveRect.bottom && 
            y > mMoveRect.top &&
            x > getWidth() - (int)(80 * mDensityScale + 0.5f));
  }

  private boolean isClickedOnMarkRead(float x, float y) {
    return (y < mMarkReadRect.bottom && 
        y > mMarkReadRect.top &&
        x > getWidth() - (int)(80 * mDensityScale + 0.5f));
  }
  
  private boolean isClickedOnMarkUnread(float x, float y) {
    return (y < mMarkUnreadRect.bottom && 
        y > mMarkUnreadRect.top &&
        x > getWidth() - (int)(80 * mDensityScale + 0.5f));
  }
}
