/*
 * Draws a fixed-height list row that shows only the localized loading text, using paints from the
 * shared MailboxItemStyles.
 */
package agent.mail.mailbox;

import agent.mail.R;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class MailboxRowView extends View {

    private int widthSpec;
    private int heightSpec;
    private String loadingText;
    private final float density;
    private MailboxItemStyles paints;

    public MailboxRowView(Context context, MailboxItemStyles paints) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        this.paints = paints;
        loadingText = context.getString(R.string.loading_progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = getRowHeight();

        // Width follows the parent's measure spec, while height is always 56 dp whatever the
        // height spec says.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getRowHeight());
        widthSpec = widthMeasureSpec;
        heightSpec = heightMeasureSpec;

        loadingText = getContext().getString(R.string.loading_progress);
    }

    private int getRowHeight() {
        // Converts dp to whole pixels with rounding: density 1.5 gives (int)(84 + 0.5) = 84, and
        // density 2 gives 112.
        int rowHeight = (int) (56 * density + 0.5f);
        return rowHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        canvas.drawRect(0, 0, w, h, paints.itemBackgroundReadPaint);
        canvas.drawLine(0, 0, w, 0, paints.itemBorderTopPaint);
        canvas.drawLine(0, h - 2, w, h - 2, paints.itemBorderBottomPaint);

        int leftBorder = (int) (40 * density + 0.5f);

        int textTop = (int) (34 * density + 0.5f);
        canvas.drawText(loadingText, leftBorder, textTop, paints.authorTextPaint);

    }
}
