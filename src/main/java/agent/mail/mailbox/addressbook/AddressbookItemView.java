/*
 * Draws one contact row by hand, with the name above the address, and a dark background plus an
 * icon when the entry is selected. layoutContents caches ellipsized strings and pixel positions
 * for a width. onDraw only paints those cached values, so layout must run after each bind and
 * before drawing. Every size is a multiple of 4 dp, converted with the screen density and rounded
 * by adding 0.5 before truncating.
 */
package agent.mail.mailbox.addressbook;

import agent.mail.mailbox.MailboxItemStyles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

public class AddressbookItemView extends View
{

   private MailboxItemStyles resources;

   private Rect bounds;

   private final float density;

   /**
    * title and address are the bound texts; the display fields hold their ellipsized forms, which
    * onDraw paints.
    */
   private String title, address, displayTitle, displayAddress;

   private int titleX, titleY, addressX, addressY;

   private boolean selected;

   /**
    * These are the last specs seen by onMeasure; a widthSpec of zero means the view has not been
    * measured yet.
    */
   private int widthSpec, heightSpec;

   public AddressbookItemView(Context context, MailboxItemStyles resources )
   {
      super(context);

      this.resources = resources;
      Resources res = context.getResources();
      density = res.getDisplayMetrics().density;

      bounds = new Rect();
   }

   public final void bind(ContactEntry entry)
   {
      title = entry.name;
      address = entry.address;
      selected = entry.isSelected();

      // A recycled view can be rebound without a new measure pass, so the cached width is reused
      // to rebuild the display strings for the new entry.
      if (widthSpec != 0)
      {
         layoutContents(widthSpec);
         setMeasuredDimension(MeasureSpec.getSize(widthSpec), getPreferredHeight());
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      layoutContents(widthMeasureSpec);

      setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                           getPreferredHeight());

      widthSpec = widthMeasureSpec;
      heightSpec = heightMeasureSpec;
   }

   /**
    * Ellipsizes the texts and places the selection icon for the given width spec.
    */
   private void layoutContents(int widthMeasureSpec)
   {
      final int width = MeasureSpec.getSize(widthMeasureSpec);

      final int preferredHeight = getPreferredHeight();

      if (selected)
      {
         // The text gives up room for the 40 dp icon and three 8 dp gaps; at density 2 that is 80
         // + 16*3 = 128 px, so a 720 px row leaves 592 px.
         final int textWidth =
            width - ((int) (4 * 10 * density + 0.5f) + (int) (2 * 4
               * density + 0.5f) * 3);

         displayTitle = (String) TextUtils.ellipsize(title, resources.whiteBoldTextPaint,
                                                       textWidth,
                                                       TextUtils.TruncateAt.END);
         displayAddress = (String) TextUtils.ellipsize(address,
                                                         resources.whiteBoldTextPaint,
                                                         textWidth,
                                                         TextUtils.TruncateAt.MIDDLE);

         // The icon is centred vertically, 8 dp from the right edge. At density 2: top = (112 -
         // 80) / 2 = 16, bottom = 96, right = width - 16, left = width - 96.
         bounds.top =
            (preferredHeight - (int) (4 * 10 * density + 0.5f)) / 2;
         bounds.bottom = bounds.top + (int) (4 * 10 * density + 0.5f);
         bounds.right = width - (int) (2 * 4 * density + 0.5f);
         bounds.left = bounds.right - (int) (4 * 10 * density + 0.5f);
      }
      else
      {
         // Unselected rows reserve only 16 dp, which is 32 px at density 2.
         final int textWidth = width - (int) (4 * 4 * density + 0.5f);

         displayTitle = (String) TextUtils.ellipsize(title, resources.primaryTextPaint,
                                                       textWidth,
                                                       TextUtils.TruncateAt.END);
         displayAddress = (String) TextUtils.ellipsize(address,
                                                         resources.themeReadPaint,
                                                         textWidth,
                                                         TextUtils.TruncateAt.MIDDLE);
      }

      // At density 2 both texts start at x 16, with the title baseline at y 48 and the address
      // baseline at y 88.
      titleX = (int) (4 * 2 * density + 0.5f);
      addressX = (int) (2 * 4 * density + 0.5f);

      titleY = (int) (4 * 6 * density + 0.5f);
      addressY = (int) (4 * 11 * density + 0.5f);
   }

   private int getPreferredHeight()
   {
      // 56 dp, so 112 px at density 2.
      return (int) (4 * 14 * density + 0.5f);
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      final int width = getWidth(), height = getHeight();

      if (selected)
      {
         // draw selected background
         canvas.drawRect(0, 0, width, height, resources.darkOverlayPaint);
      }
      else
      {
         // draw normal background
         canvas.drawRect(0, 0, width, height, resources.whitePaint);
      }

      // draw separator
      int separatorHeight = resources.separatorDrawable.getIntrinsicHeight();
      // The separator fills a strip at the bottom that ends one pixel above the view's lower edge.
      resources.separatorDrawable.setBounds(0, height - 1 - separatorHeight, width,
                              height - 1);
      resources.separatorDrawable.draw(canvas);

      if (selected)
      {
         // draw address
         canvas.drawText(displayAddress, addressX, addressY,
                           resources.whiteBoldTextPaint);
      }
      else
      {
         // draw address
         canvas.drawText(displayAddress, addressX, addressY,
                           resources.themeReadPaint);
      }

      if (selected)
      {
         // draw title
         canvas.drawText(displayTitle, titleX, titleY, resources.whiteBoldTextPaint);
      }
      else
      {
         // draw title
         canvas.drawText(displayTitle, titleX, titleY,
                           resources.primaryTextPaint);
      }

      if (selected)
      {
         // draw selection icon
         canvas.drawBitmap(resources.addressbookItemSelectedBitmap, null, bounds,
                             resources.bitmapPaint);
      }
   }

}
