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
 * Bottom toolbar of the mailbox window when in edit 
 * (create-a-new-email) mode; Has Attach, Send and 
 * Discard buttons. Handles user's clicks on the toolbar 
 * options. Up to the handler to implement the proper click events. 
 */
public class MailboxCreateNewBottomToolbar extends View {
  
  private final float mDensityScale;
  
  private GradientDrawable mBackgroundGradientDrawable;
  private Bitmap mAttachBitmap;
  private Bitmap mDiscardBitmap;
  private Rect mAttachRect;
  private Rect mDiscardRect;
  private String mSendString;
  private int mSendBaseline;
  private int mSendLeft;  
 
  private MailboxItemStyles mPaintTools = new MailboxItemStyles(0);
  
  private int mLeftDelimeterXLeft;
  private int mLeftDelimeterXRight;
  private int mRightDelimeterXRight;
  private int mRightDelimeterXLeft;
  private int mLastWidthMeasureSpec;
  private int mLastHeightMeasureSpec;

  private BottomToolbarHandler mHandler;
  
  public MailboxCreateNewBottomToolbar(final Context context) {
    super(context);
    mDensityScale = context.getResources().getDisplayMetrics().density;
    mAttachBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_attach)).getBitmap();
    mDiscardBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_discard)).getBitmap();
    mBackgroundGradientDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_gradient);
    mBackgroundGradientDrawable.setDither(true);
    mAttachRect = new Rect();
    mDiscardRect = new Rect();
    mSendString = context.getString(R.string.mailbox_send);
  }
  
  public MailboxCreateNewBottomToolbar(final Context context, AttributeSet attrs) {
    super(context, attrs);
    mDensityScale = context.getResources().getDisplayMetrics().density;
    mAttachBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_attach)).getBitmap();
    mDiscardBitmap =
      ((BitmapDrawable)context.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_discard)).getBitmap();
    mBackgroundGradientDrawable = (GradientDrawable)context.getResources().getDrawable(R.drawable.mailbox_bottom_toolbar_gradient);
    mBackgroundGradientDrawable.setDither(true);
    mAttachRect = new Rect();
    mDiscardRect = new Rect();
    mSendString = context.getString(R.string.mailbox_send);
  }
  
  /**
   * Sets handler for actions such as Attach, Send and Discard
   * @param handler
   */
  public void setHandler(final BottomToolbarHandler handler) {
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
   * Adjust MailboxCreateNewBottomToolbar fields according to the given measure specs.
   * @param widthMeasureSpec
   * @param heightMeasureSpec
   */
  private void adjustViewFields(final int widthMeasureSpec, final int heightMeasureSpec) {
    // The width comes from the spec, but the height is always the fixed 40dp from measureHeight.
    // The height spec is ignored.
    int parentWidth = getSize(widthMeasureSpec);
    int parentHeight = measureHeight(heightMeasureSpec);

    // Calculate drawing areas for our "buttons"
    // Attach
    mAttachRect.left = (parentWidth / 4 - (int)(40 * mDensityScale + 0.5f)) / 2;
    mAttachRect.right = mAttachRect.left + (int)(40 * mDensityScale + 0.5f);
    mAttachRect.top = 0;
    mAttachRect.bottom = parentHeight;
    // Discard
    mDiscardRect.right = parentWidth - (parentWidth / 4 - (int)(40 * mDensityScale + 0.5f)) / 2;
    mDiscardRect.left = mDiscardRect.right - (int)(40 * mDensityScale + 0.5f);
    mDiscardRect.top = 0;
    mDiscardRect.bottom = parentHeight;
    // Delimeters
    mLeftDelimeterXLeft = parentWidth / 4;
    mLeftDelimeterXRight = parentWidth / 4 + 1;
    mRightDelimeterXRight = parentWidth - parentWidth / 4;
    mRightDelimeterXLeft = parentWidth - parentWidth / 4 - 1;
    // Send text
    mSendLeft = parentWidth / 4 + 2 + (parentWidth / 2 - 4 - (int)mPaintTools.whiteBoldTextPaint.measureText(mSendString)) / 2;
    // The baseline is fixed at 25dp, which only fits the fixed 40dp height from measureHeight. If
    // one changes, the other must change with it.
    mSendBaseline = (int)(25 * mDensityScale + 0.5f);
  }
  
  private int measureWidth(int measureSpec) {
    int preferred =  getSize(measureSpec);
    return preferred;
  }

  private int measureHeight(int measureSpec) {
    // The height is always 40dp, rounded to the nearest pixel, whatever the spec says.
    int preferred =  (int)(40 * mDensityScale + 0.5f);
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
    mBackgroundGradientDrawable.setSize(totalWidth, totalHeight);
    mBackgroundGradientDrawable.setBounds(0, 0, totalWidth, totalHeight);
    mBackgroundGradientDrawable.draw(canvas);
    // Draw icons
    canvas.drawBitmap(mAttachBitmap, null, mAttachRect, mPaintTools.bitmapPaint);
    canvas.drawBitmap(mDiscardBitmap, null, mDiscardRect, mPaintTools.bitmapPaint);
    // Draw "Send" string
    canvas.drawText(mSendString, mSendLeft, mSendBaseline, mPaintTools.whiteBoldTextPaint);
    // Draw delimeters
    canvas.drawLine(0, 0, totalWidth, 0, mPaintTools.darkOverlayPaint);
    canvas.drawLine(mLeftDelimeterXLeft, 0, mLeftDelimeterXLeft, totalHeight, mPaintTools.translucentPaint);
    canvas.drawLine(mLeftDelimeterXRight, 0, mLeftDelimeterXRight, totalHeight, mPaintTools.translucentWhitePaint);
    canvas.drawLine(mRightDelimeterXRight, 0, mRightDelimeterXRight, totalHeight, mPaintTools.translucentPaint);
    canvas.drawLine(mRightDelimeterXLeft, 0, mRightDelimeterXLeft, totalHeight, mPaintTools.translucentWhitePaint);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Allow clicks on the toolbar options
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (isAttachClicked(event.getX(), event.getY())) {
        return true;  
      } else if (isSendClicked(event.getX(), event.getY())) {
        return true; 
      } else if (isDiscardClicked(event.getX(), event.getY())) {
        return true;
      } else {
        return false;
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      // The action fires on release and depends only on where the finger lifts. setHandler must
      // have been called before a release lands in any zone.
      if (isAttachClicked(event.getX(), event.getY())) {
        mHandler.onAttachClicked();
        return true;
      } else if (isSendClicked(event.getX(), event.getY())) {
        mHandler.onSendClicked();
        return true;
      } else if (isDiscardClicked(event.getX(), event.getY())) {
        mHandler.onDiscardClicked();
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
  
  /**
   * Zones depend only on x, so the full height counts. At width 480, x from 120 to 121 and from
   * 359 to 360 matches no zone.
   */
  private boolean isAttachClicked(final float x, final float y) {
    return x < mLeftDelimeterXLeft;
  }
  
  private boolean isSendClicked(final float x, final float y) {
    return x > mLeftDelimeterXRight && x < mRightDelimeterXLeft;
  }
  
  private boolean isDiscardClicked(final float x, final float y) {
    return x > mRightDelimeterXRight;
  }
  
}
