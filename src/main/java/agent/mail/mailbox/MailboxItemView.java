package agent.mail.mailbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

/**
 * A message's row in the message list: the selection box, the sender and subject, the date, and the
 * marks for new, answered, forwarded, flagged and attached.
 */
public class MailboxItemView extends View {

    private final MailboxAdapter adapter;
    private final MailboxItemStyles paints;
    private final float density;
    private MailMessage item;

    public MailboxItemView(MailboxAdapter adapter, Context context, MailboxItemStyles paints) {
        super(context);
        this.adapter = adapter;
        this.paints = paints;
        density = context.getResources().getDisplayMetrics().density;
    }

    public final void setItem(MailMessage item) {
        this.item = item;
        invalidate();
    }

    /** A tap on the selection box toggles the message's selection; a tap elsewhere is the list's (it opens the message). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (item == null || event.getX() > 40 * density) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            adapter.markItemRead(item.getMessageUid());
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (56 * density + 0.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (item == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        boolean seen = item.isSeen();
        canvas.drawRect(0, 0, w, h, seen ? paints.itemBackgroundReadPaint : paints.itemBackgroundUnreadPaint);
        canvas.drawLine(0, 0, w, 0, paints.itemBorderTopPaint);
        canvas.drawLine(0, h - 2, w, h - 2, paints.itemBorderBottomPaint);
        float margin = 6 * density;
        Bitmap box = item.isSelected() ? paints.checkboxSelectedBitmap : paints.checkboxBitmap;
        canvas.drawBitmap(box, margin, (h - box.getHeight()) / 2f, paints.bitmapPaint);
        float left = 40 * density;
        Bitmap state = !seen ? paints.newBitmap : item.isAnswered() && item.isForwarded() ? paints.replyAndForwardBitmap
                : item.isAnswered() ? paints.replyBitmap : item.isForwarded() ? paints.forwardBitmap : null;
        if (state != null) {
            canvas.drawBitmap(state, left - state.getWidth() - 2 * density, 8 * density, paints.bitmapPaint);
        }
        String date = item.getDateText() == null ? "" : item.getDateText();
        float dateWidth = (seen ? paints.timeReadPaint : paints.timeUnreadPaint).measureText(date);
        canvas.drawText(date, w - margin - dateWidth, 22 * density, seen ? paints.timeReadPaint : paints.timeUnreadPaint);
        float right = w - margin;
        // the list keeps a message's flag mark in "attached" (the menu and the flag updates use it so)
        Bitmap flag = item.isAttached() ? paints.flagOnBitmap : paints.flagBitmap;
        right -= flag.getWidth();
        canvas.drawBitmap(flag, right, h - flag.getHeight() - margin, paints.bitmapPaint);
        if (item.isFlagged()) {
            right -= paints.attachBitmap.getWidth() + margin;
            canvas.drawBitmap(paints.attachBitmap, right, h - paints.attachBitmap.getHeight() - margin, paints.bitmapPaint);
        }
        float textWidth = Math.max(0, right - left - margin);
        String author = item.getPreview() == null ? "" : item.getPreview();
        canvas.drawText(TextUtils.ellipsize(author, paints.authorTextPaint, w - left - dateWidth - 2 * margin, TextUtils.TruncateAt.END).toString(),
                left, 22 * density, paints.authorTextPaint);
        String subject = item.getBody() == null ? "" : item.getBody();
        android.text.TextPaint subjectPaint = seen ? paints.subjectReadPaint : paints.themeUnreadPaint;
        canvas.drawText(TextUtils.ellipsize(subject, subjectPaint, textWidth, TextUtils.TruncateAt.END).toString(),
                left, 44 * density, subjectPaint);
    }
}
