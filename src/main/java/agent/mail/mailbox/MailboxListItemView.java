package agent.mail.mailbox;

import agent.mail.mailbox.listing.MailboxEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

/**
 * One folder row: an icon, an ellipsized name and an unread counter box, drawn straight onto the
 * canvas with shared styles.
 */
public class MailboxListItemView extends View {

    /**
     * The density scale used to convert the absolute pixel values 
     * used in this widget to scaled pixels. Scaled pixels will render the
     * widget to the same physical size across different devices that have
     * different density screens.
     */
    private final float density;

    private long itemId;
    private String name;
    private int unreadCount;
    private int type;

    private int widthSpec;
    private int heightSpec;

    private int nameLeft;
    private int nameBaseline;
    private String nameToDraw;

    private int unreadLeft;
    private int unreadBaseline;
    private String unreadText;

    private MailboxItemStyles paintTools;
    private Bitmap icon;

    private Rect iconRect;
    private Rect unreadRect;

    public MailboxListItemView(Context context, MailboxItemStyles styles) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paintTools = styles;
        iconRect = new Rect();
        unreadRect = new Rect();
    }
    
    /**
     * From the ListView's adapter, set the view based on a specific entry
     * @param entry The MailboxEntry holding the information for this
     * list item.
     */
    public final void bind(MailboxEntry entry) {
        // Cleared first so nothing from a previously bound entry survives rebinding.
        icon = null;
        name = null;
        nameToDraw = null;
        
        //Fill out the item view
        itemId = entry.getMessageId();
        name = entry.getSubject();
        unreadCount = entry.getCount();
        this.type = entry.type;
        
        // Change the item's icon as necessary
        if (type != 0) {
            // Any non-zero type shows the password icon, whatever the id.
            icon = paintTools.folderIconPasswordBitmap;
        } else {
            // Otherwise the folder id picks the icon; unlisted ids get the ordinary folder icon.
            switch ((int)itemId) {
                case 0:
                {
                    icon = paintTools.folderIconInboxBitmap;
                    break;
                }
                case 950:
                {
                    icon = paintTools.folderIconSpamBitmap;
                    break;
                }
                case 500000:
                {
                    icon = paintTools.folderIconSentBitmap;
                    break;
                }
                case 500001:
                {
                    icon = paintTools.folderIconDraftsBitmap;
                    break;
                }
                case 500002:
                {
                    icon = paintTools.folderIconTrashBitmap;
                    break;
                }
                default:
                {
                    icon = paintTools.folderIconOrdinaryBitmap;
                    break;
                }
            }
        }

        // A recycled view that was already measured recomputes its layout with the last width, so
        // the counter and the ellipsized name match the new entry.
        if (this.widthSpec != 0) {
            layout(widthSpec);
        }
    }
    
    /** Measure the view: the full available width and a fixed row height.
     * 
     * @param widthSpec horizontal space requirements.
     * @param heightSpec vertical space requirements.
     */
    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        // Runs before the spec is stored; bind reuses the stored width later.
        layout(widthSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), getRowHeight());
        this.widthSpec = widthSpec;
        this.heightSpec = heightSpec;
    }
    
    private void layout(int widthSpec) {
        final int width = MeasureSpec.getSize(widthSpec);
        getRowHeight();

        // Converts dp to px with rounding. At density 1.5 the icon spans 12..48 px horizontally
        // and 24..60 px vertically.
        iconRect.left = (int)(ICON_MARGIN_LEFT * density + 0.5f);
        iconRect.top = (int)(ICON_MARGIN_TOP * density + 0.5f);
        iconRect.right = (int)(ICON_MARGIN_RIGHT * density + 0.5f);
        iconRect.bottom = (int)(ICON_MARGIN_BOTTOM * density + 0.5f);

        nameLeft = (int)(CONTENT_MARGIN_LEFT * density + 0.5f);
        nameBaseline = (int)(NAME_BASELINE * density + 0.5f);

        // Measure the unread msgs counter
        int unreadCountWidth = 0;
        if (unreadCount > 0) {
            unreadText = String.valueOf(unreadCount);
            // unread counter width can be max width, or auto-fit for large counts
            int autoFitCounterWidth = (int) paintTools.unreadCounterPaint.measureText(unreadText);
            int maxCounterWidth = (int)(UNREAD_COUNTER_MAX_WIDTH * density + 0.5f);
            // The counter keeps its 24dp width unless the text plus 12dp of padding needs more. At
            // density 1, 10 px text stays at 24 px (10 <= 12), while 30 px text gives 42 px.
            int unreadCounterEstWidth =
                (autoFitCounterWidth > (maxCounterWidth - (int)(12 * density + 0.5f))) ?
                        autoFitCounterWidth + (int)(12 * density + 0.5f) : maxCounterWidth;
            // The box is right-aligned 8dp from the edge and spans 16dp..40dp vertically.
            unreadRect.right = width - (int)(CONTENT_MARGIN_RIGHT * density + 0.5f);
            unreadRect.top = (int)(16 * density + 0.5f);
            unreadRect.bottom = (int)(40 * density + 0.5f);
            
            unreadRect.left = unreadRect.right - unreadCounterEstWidth;
            // The count text starts 6dp inside the box.
            unreadLeft = unreadRect.left + (int)(6 * density + 0.5f);
            //find the base line for text inside unread counter box
            float unreadCounterFontHeight = -(paintTools.unreadCounterPaint.getFontMetrics().descent - -paintTools.unreadCounterPaint.getFontMetrics().top);
            // Centres the text in the 24dp above the box bottom, one pixel higher. At density 1
            // with height 10: 40 - (24 - 10) / 2 - 1 = 32.
            unreadBaseline = unreadRect.bottom - ((int)(24 * density + 0.5f) - (int)unreadCounterFontHeight)/2 - 1;

            unreadCountWidth = unreadRect.right - unreadRect.left;
        }

        // Determine how much horizontal space we have remaining for the 
        // display name. If there isn't enough space, we will ellipsize.
        final int remainingSize = width - nameLeft - unreadCountWidth
                - (int)(16 * density + 0.5f);
        this.nameToDraw = (String) TextUtils.ellipsize(name, paintTools.primaryTextPaint,
                        remainingSize, TextUtils.TruncateAt.END);
    }

    private int getRowHeight() {
        // Fixed row height of 56dp, e.g. 84 px at density 1.5.
        return (int)(ROW_HEIGHT_WITH_MARGIN * density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Draw the item's icon
        canvas.drawBitmap(icon, null, iconRect, paintTools.bitmapPaint);

        // Draw the item's name
        if (unreadCount > 0) {
            // Folders with unread mail draw their name with a separate paint.
            canvas.drawText(nameToDraw, nameLeft, nameBaseline, paintTools.folderNameUnreadPaint);
        } else {
            canvas.drawText(nameToDraw, nameLeft, nameBaseline, paintTools.primaryTextPaint);
        }

        // Draw unread msgs count
        if (unreadCount > 0) {
            // Draw the unread msgs count background
            paintTools.unreadCounterDrawable.setBounds(unreadRect);
            paintTools.unreadCounterDrawable.draw(canvas);
            // Draw unread msgs count
            canvas.drawText(unreadText, unreadLeft, unreadBaseline, paintTools.unreadCounterPaint);
        }

        // draw the line
        int lineHeight = paintTools.separatorDrawable.getIntrinsicHeight();
        // The separator ends one pixel above the bottom edge.
        paintTools.separatorDrawable.setBounds(0, height - 1 - lineHeight, width, height - 1);
        paintTools.separatorDrawable.draw(canvas);
    }

    /**
     * All sizes are in dp and are scaled by density where used.
     */
    static private final int ICON_SIZE = 24;
    static private final int ICON_MARGIN_LEFT = 8;
    static private final int ICON_MARGIN_RIGHT = ICON_MARGIN_LEFT + ICON_SIZE;
    static private final int ICON_MARGIN_TOP = 16;
    static private final int ICON_MARGIN_BOTTOM = ICON_MARGIN_TOP + ICON_SIZE;

    static private final int CONTENT_MARGIN_RIGHT = 8;
    static private final int CONTENT_MARGIN_LEFT = 40;
    static private final int ROW_HEIGHT_WITH_MARGIN = 56;
    static private final int UNREAD_COUNTER_MAX_WIDTH = 24;
    //TODO: try to remove these hard code position offset
    static private final int NAME_BASELINE = 36;
}
