/*
 * Replacement span that draws a smile animation in place of its characters and reports the
 * animation's size to the layout. draw records where it painted so that advance can step the
 * animation and invalidate just that area of the owning TextView.
 */
package agent.mail.instantmessanger.mrassmiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

public class SmileSpan extends ReplacementSpan {
    private SmileAnimation animation;
    private boolean useCurrentFrame;
    private TextView textView;
    /**
     * These are set by the most recent draw call. Before any draw, advance invalidates a region
     * with zero height at the origin.
     */
    private int drawTop;
    private int drawBottom;
    private float drawX;
    private int drawY;

    public SmileSpan(SmileAnimation animation, TextView textView) {
        this.animation = animation;
        this.useCurrentFrame = true;
        this.textView = textView;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        drawX = x;
        drawTop = top;
        drawY = y;
        drawBottom = bottom;
        if (this.useCurrentFrame) {
            // The line's bottom, not the baseline, is passed as the anchor, and SmileFrame.draw
            // measures upward from it.
            animation.drawCurrentFrame(canvas, x, bottom, paint);
        } else {
            animation.drawStartFrame(canvas, x, bottom, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // A negative ascent of the full height with zero descent makes a line holding the span
            // at least as tall as the animation.
            fm.ascent = -animation.getHeight();
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return animation.getWidth();
    }

    public final void advance(long millis) {
        animation.advanceFrame(millis);
        if (textView != null) {
            // The invalidated width is 1.25 times the animation width; for example, width 20 gives
            // a 25-pixel-wide area starting at drawX.
            textView.invalidate((int) drawX, drawTop, (int) drawX + animation.getWidth() + animation.getWidth() / 4, drawBottom);
        }
    }
}
