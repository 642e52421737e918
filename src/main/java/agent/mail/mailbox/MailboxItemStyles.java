/*
 * Builds, in one constructor, every bitmap, drawable, span and paint used to draw mailbox, folder
 * and address book list items. Icons, spans and the separator are the same for every theme.
 * themeId 1 selects a dark palette made mostly from literal ARGB colours, and any other id selects
 * a default palette taken mostly from colour resources. Text sizes are given in dp and converted
 * to pixels with the screen density read at construction. Fields are public and assigned once, so
 * a paint changed through a field changes for every user of that instance.
 */
package agent.mail.mailbox;

import agent.mail.AgentRuntime;
import agent.mail.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class MailboxItemStyles
{
  /**
   * Raw bitmaps taken from drawable resources, meant to be drawn with bitmapPaint.
   */
  public Bitmap checkboxBitmap;
  public Bitmap checkboxSelectedBitmap;
  public Bitmap newBitmap;
  public Bitmap replyBitmap;
  public Bitmap forwardBitmap;
  public Bitmap replyAndForwardBitmap;
  public Bitmap flagBitmap;
  public Bitmap flagOnBitmap;
  public Bitmap attachBitmap;
  public Bitmap addressbookItemSelectedBitmap;
  public Bitmap folderIconInboxBitmap;
  public Bitmap folderIconUnreadBitmap;
  public Bitmap folderIconDraftsBitmap;
  public Bitmap folderIconPasswordBitmap;
  public Bitmap folderIconSentBitmap;
  public Bitmap folderIconSpamBitmap;
  public Bitmap folderIconTrashBitmap;
  public Bitmap folderIconOrdinaryBitmap;
  /**
   * Kept as Drawables because they are never cast to BitmapDrawable, so their resources may be any
   * Drawable type.
   */
  public Drawable separatorDrawable;
  public Drawable unreadCounterDrawable;
  /**
   * Text paints. In both themes the time and unread counter paints are 12dp, the large, gray large
   * and profile paints 20dp, and the rest 16dp.
   */
  public TextPaint primaryTextPaint;
  public TextPaint folderNameUnreadPaint;
  public TextPaint authorTextPaint;
  public TextPaint largeBoldTextPaint;
  public TextPaint whiteBoldTextPaint;
  public TextPaint grayLargeTextPaint;
  public TextPaint profileNameTextPaint;
  public TextPaint themeReadPaint;
  public TextPaint subjectReadPaint;
  public TextPaint themeUnreadPaint;
  public TextPaint timeUnreadPaint;
  public TextPaint timeReadPaint;
  public TextPaint timeReadDetailPaint;
  public TextPaint unreadCounterPaint;
  /**
   * Plain paints for backgrounds, borders, separators and overlays, plus bitmapPaint for icons.
   */
  public Paint itemBackgroundReadPaint;
  public Paint itemBackgroundUnreadPaint;
  public Paint itemBorderTopPaint;
  public Paint itemBorderBottomPaint;
  public Paint separatorPaint;
  public Paint whitePaint;
  public Paint darkOverlayPaint;
  public Paint translucentPaint;
  public Paint translucentWhitePaint;
  public Paint folderItemBorderTopPaint;
  public Paint folderItemBorderBottomPaint;
  public Paint folderItemBackgroundPaint;
  public Paint folderItemFillPaint;
  public Paint folderItemUnreadBackgroundPaint;
  public Paint bitmapPaint;
  /**
   * One instance of each span, the same for every theme.
   */
  public ForegroundColorSpan blackColorSpan;
  public ForegroundColorSpan whiteColorSpan;
  public StyleSpan  boldStyle;

  /**
   * AgentRuntime.appContext must be set before construction. Everything is read from its resources
   * once, so a later density or configuration change shows only in a newly built instance.
   */
  public MailboxItemStyles(int themeId)
  {
    super();
    // density is the dp-to-pixel factor; 1.5 means one dp is 1.5 pixels.
    float scale = AgentRuntime.appContext.getResources().getDisplayMetrics().density;
    Resources res = AgentRuntime.appContext.getResources();
     
    
    bitmapPaint = new Paint();
    // Filtering smooths icons when they are drawn scaled.
    bitmapPaint.setFilterBitmap(true);
    // Each cast needs the resource to load as a BitmapDrawable. A shape, vector or state-list
    // drawable here would throw ClassCastException while the object is being built.
    checkboxBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_checkbox)).getBitmap();
    checkboxSelectedBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_checkbox_selected)).getBitmap();
    newBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_new)).getBitmap();
    replyBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_rep)).getBitmap();
    forwardBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_fwd)).getBitmap();
    replyAndForwardBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_rep_and_fwd)).getBitmap();
    flagBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_flag)).getBitmap();
    flagOnBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_flag_on)).getBitmap();
    attachBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_attach)).getBitmap();
    addressbookItemSelectedBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_addressbook_item_selected)).getBitmap();
    folderIconInboxBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_folder_icon_inbox)).getBitmap();
    folderIconUnreadBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_folder_icon_unread)).getBitmap();
    folderIconDraftsBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_folder_icon_drafts)).getBitmap();
    folderIconPasswordBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_folder_icon_passw)).getBitmap();
    folderIconSentBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_folder_icon_sent)).getBitmap();
    folderIconSpamBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_folder_icon_spam)).getBitmap();
    folderIconTrashBitmap = ((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_folder_icon_trash)).getBitmap();
    folderIconOrdinaryBitmap =((BitmapDrawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_folder_icon_ordinary)).getBitmap();
    unreadCounterDrawable = (Drawable)(AgentRuntime.appContext.getResources().getDrawable(R.drawable.mailbox_unread_counter));

    // Spans and the separator do not depend on the theme, so they are set before the switch and
    // both branches share them.
    boldStyle = new StyleSpan(android.graphics.Typeface.BOLD);
    blackColorSpan = new ForegroundColorSpan(0xFF000000);
    whiteColorSpan = new ForegroundColorSpan(0xFFFFFFFF);

    separatorDrawable = 
                (Drawable)AgentRuntime.appContext.getResources().getDrawable(R.drawable.contact_list_items_separator); 
    // Only id 1 has its own case; 0 and every other value, negative ones included, go to default.
    switch(themeId)
    {
      default:
      {
        // Default palette: most colours come from colour resources, so they can vary with resource
        // qualifiers, while black, white and a few greys are literal.
        primaryTextPaint = new TextPaint();
        primaryTextPaint.setColor( 0xff000000 ); //black
        primaryTextPaint.setAntiAlias(true);
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.33, 16dp is
        // 21.28 and becomes 21 px, while 12dp is 15.96 and becomes 16 px.
        primaryTextPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        
        authorTextPaint = new TextPaint();
        authorTextPaint.setColor( res.getColor(R.color.mailbox_item_author_unreaded) );
        authorTextPaint.setAntiAlias(true);
        authorTextPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        authorTextPaint.setTypeface(Typeface.DEFAULT_BOLD); 
        
        largeBoldTextPaint = new TextPaint();
        largeBoldTextPaint.setColor( 0xff000000 ); //black
        largeBoldTextPaint.setAntiAlias(true);
        largeBoldTextPaint.setTextSize( (int)(20f * scale + 0.5f)); //20dp
        largeBoldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        folderNameUnreadPaint = new TextPaint();
        folderNameUnreadPaint.setColor( res.getColor(R.color.mailbox_folder_name_unread) );
        folderNameUnreadPaint.setAntiAlias(true);
        folderNameUnreadPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        folderNameUnreadPaint.setTypeface(Typeface.DEFAULT_BOLD);

        whiteBoldTextPaint = new TextPaint();
        whiteBoldTextPaint.setColor( 0xffffffff ); //white
        whiteBoldTextPaint.setAntiAlias(true);
        whiteBoldTextPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        whiteBoldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        grayLargeTextPaint = new TextPaint();
        grayLargeTextPaint.setColor( 0xff7f827f ); //gray
        grayLargeTextPaint.setAntiAlias(true);
        grayLargeTextPaint.setTextSize( (int)(20f * scale + 0.5f)); //20dp
        
        // Besides its colour this paint gets anti-aliasing, a 20dp size and a bold typeface, which
        // matter only when it measures or draws text.
        folderItemBackgroundPaint = new Paint();
        folderItemBackgroundPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_background));
        folderItemBackgroundPaint.setAntiAlias(true);
        folderItemBackgroundPaint.setTextSize( (int)(20f * scale + 0.5f)); //20dp
        folderItemBackgroundPaint.setTypeface(Typeface.DEFAULT_BOLD);

        profileNameTextPaint = new TextPaint();
        profileNameTextPaint.setColor( res.getColor(R.color.mailbox_profile_name) );
        profileNameTextPaint.setAntiAlias(true);
        profileNameTextPaint.setTextSize( (int)(20f * scale + 0.5f)); //20dp
        profileNameTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        themeReadPaint = new TextPaint();
        themeReadPaint.setColor( res.getColor(R.color.mailbox_item_theme_readed) );
        themeReadPaint.setAntiAlias(true);
        themeReadPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        
        // In this palette subjectReadPaint uses the same colour resource as themeReadPaint; the
        // two get different colours only in theme 1.
        subjectReadPaint = new TextPaint();
        subjectReadPaint.setColor( res.getColor(R.color.mailbox_item_theme_readed) );
        subjectReadPaint.setAntiAlias(true);
        subjectReadPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        
        themeUnreadPaint = new TextPaint();
        themeUnreadPaint.setColor( res.getColor(R.color.mailbox_item_theme_unreaded) );
        themeUnreadPaint.setAntiAlias(true);
        themeUnreadPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        themeUnreadPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        timeUnreadPaint = new TextPaint();
        timeUnreadPaint.setColor( res.getColor(R.color.mailbox_item_time_unreaded) );
        timeUnreadPaint.setAntiAlias(true);
        timeUnreadPaint.setTextSize( (int)(12f * scale + 0.5f)); //12dp
        
        timeReadPaint = new TextPaint();
        timeReadPaint.setColor( res.getColor(R.color.mailbox_item_time_readed) );
        timeReadPaint.setAntiAlias(true);
        timeReadPaint.setTextSize( (int)(12f * scale + 0.5f)); //12dp

        // Same settings as timeReadPaint in both themes, but a separate object, so either can be
        // changed without touching the other.
        timeReadDetailPaint = new TextPaint();
        timeReadDetailPaint.setColor( res.getColor(R.color.mailbox_item_time_readed) );
        timeReadDetailPaint.setAntiAlias(true);
        timeReadDetailPaint.setTextSize( (int)(12f * scale + 0.5f)); //12dp

        unreadCounterPaint = new TextPaint();
        unreadCounterPaint.setColor( res.getColor(R.color.mailbox_unread_counter) );
        unreadCounterPaint.setAntiAlias(true);
        unreadCounterPaint.setTextSize( (int)(12f * scale + 0.5f)); //12dp
        
        itemBackgroundReadPaint = new Paint();
        itemBackgroundReadPaint.setColor(res.getColor(R.color.mailbox_item_background_readed));
        itemBackgroundReadPaint.setStyle(Paint.Style.FILL); 
        
        itemBackgroundUnreadPaint = new Paint();
        itemBackgroundUnreadPaint.setColor(res.getColor(R.color.mailbox_item_background_unreaded));
        itemBackgroundUnreadPaint.setStyle(Paint.Style.FILL); 
        
        itemBorderTopPaint = new Paint();
        itemBorderTopPaint.setColor(res.getColor(R.color.mailbox_item_border_top));
        itemBorderTopPaint.setStyle(Paint.Style.FILL); 
        
        itemBorderBottomPaint = new Paint();
        itemBorderBottomPaint.setColor(res.getColor(R.color.mailbox_item_border_bottom));
        itemBorderBottomPaint.setStyle(Paint.Style.FILL); 
        
        folderItemBorderTopPaint = new Paint();
        folderItemBorderTopPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_border_top));
        folderItemBorderTopPaint.setStyle(Paint.Style.FILL); 
        
        folderItemBorderBottomPaint = new Paint();
        folderItemBorderBottomPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_border_bottom));
        folderItemBorderBottomPaint.setStyle(Paint.Style.FILL); 

        folderItemFillPaint = new Paint();
        folderItemFillPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_background));
        folderItemFillPaint.setStyle(Paint.Style.FILL); 
        
        folderItemUnreadBackgroundPaint = new Paint();
        folderItemUnreadBackgroundPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_background_unread));
        folderItemUnreadBackgroundPaint.setStyle(Paint.Style.FILL); 
        

        // separatorPaint and whitePaint are literal here, and theme 1 gives both dark values.
        separatorPaint = new Paint();
        separatorPaint.setColor(0xffb4b4b4);
        separatorPaint.setStyle(Paint.Style.FILL); 

        whitePaint = new Paint();
        whitePaint.setColor(0xffffffff);
        whitePaint.setStyle(Paint.Style.FILL); 
        

        darkOverlayPaint = new Paint();
        darkOverlayPaint.setColor(0xff6c6c6c);
        darkOverlayPaint.setStyle(Paint.Style.FILL); 

        // Alpha 0x3F is 63 of 255, about a quarter opacity, so these fills tint whatever lies
        // beneath. Theme 1 uses the same values.
        translucentPaint = new Paint();
        translucentPaint.setColor(0x3F000000);
        translucentPaint.setStyle(Paint.Style.FILL); 
        
        translucentWhitePaint = new Paint();
        translucentWhitePaint.setColor(0x3FFFFFFF);
        translucentWhitePaint.setStyle(Paint.Style.FILL); 
        
      }
      // The break keeps the default palette from falling through into case 1, which would
      // overwrite every paint with the dark colours.
      break;
      
      // Dark palette: light text on dark grey backgrounds, mostly with literal colours. The folder
      // list paints, folderNameUnreadPaint and unreadCounterPaint still use the same colour
      // resources as the default.
      case 1:
      {
        
        primaryTextPaint = new TextPaint();
        primaryTextPaint.setColor( 0xffdadada ); //light gray
        primaryTextPaint.setAntiAlias(true);
        primaryTextPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        
        // Author and profile names drop their colour resources for literal white in this theme.
        authorTextPaint = new TextPaint();
        authorTextPaint.setColor( 0xffffffff ); //white
        authorTextPaint.setAntiAlias(true);
        authorTextPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        authorTextPaint.setTypeface(Typeface.DEFAULT_BOLD); 
        
        largeBoldTextPaint = new TextPaint();
        largeBoldTextPaint.setColor( 0xffffffff ); //white
        largeBoldTextPaint.setAntiAlias(true);
        largeBoldTextPaint.setTextSize( (int)(20f * scale + 0.5f)); //20dp
        largeBoldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        folderNameUnreadPaint = new TextPaint();
        folderNameUnreadPaint.setColor( res.getColor(R.color.mailbox_folder_name_unread) );
        folderNameUnreadPaint.setAntiAlias(true);
        folderNameUnreadPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        folderNameUnreadPaint.setTypeface(Typeface.DEFAULT_BOLD);

        whiteBoldTextPaint = new TextPaint();
        whiteBoldTextPaint.setColor( 0xffffffff ); //white
        whiteBoldTextPaint.setAntiAlias(true);
        whiteBoldTextPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        whiteBoldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        grayLargeTextPaint = new TextPaint();
        grayLargeTextPaint.setColor( 0xff7f827f ); //gray
        grayLargeTextPaint.setAntiAlias(true);
        grayLargeTextPaint.setTextSize( (int)(20f * scale + 0.5f)); //20dp
        
        folderItemBackgroundPaint = new Paint();
        folderItemBackgroundPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_background));
        folderItemBackgroundPaint.setAntiAlias(true);
        folderItemBackgroundPaint.setTextSize( (int)(20f * scale + 0.5f)); //20dp
        folderItemBackgroundPaint.setTypeface(Typeface.DEFAULT_BOLD);

        profileNameTextPaint = new TextPaint();
        profileNameTextPaint.setColor( 0xffffffff ); //white
        profileNameTextPaint.setAntiAlias(true);
        profileNameTextPaint.setTextSize( (int)(20f * scale + 0.5f)); //20dp
        profileNameTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        // Read themes and subjects differ here: themeReadPaint is grey and subjectReadPaint light
        // grey.
        themeReadPaint = new TextPaint();
        themeReadPaint.setColor( 0xff7f827f ); //gray
        themeReadPaint.setAntiAlias(true);
        themeReadPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        
        subjectReadPaint = new TextPaint();
        subjectReadPaint.setColor( 0xffdadada ); //light gray
        subjectReadPaint.setAntiAlias(true);
        subjectReadPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        
        themeUnreadPaint = new TextPaint();
        themeUnreadPaint.setColor( 0xffffffff ); //white
        themeUnreadPaint.setAntiAlias(true);
        themeUnreadPaint.setTextSize( (int)(16f * scale + 0.5f)); //16dp
        themeUnreadPaint.setTypeface(Typeface.DEFAULT_BOLD);
        
        timeUnreadPaint = new TextPaint();
        timeUnreadPaint.setColor( 0xffffffff ); //white
        timeUnreadPaint.setAntiAlias(true);
        timeUnreadPaint.setTextSize( (int)(12f * scale + 0.5f)); //12dp
        
        timeReadPaint = new TextPaint();
        timeReadPaint.setColor( 0xff82847f ); //gray
        timeReadPaint.setAntiAlias(true);
        timeReadPaint.setTextSize( (int)(12f * scale + 0.5f)); //12dp

        timeReadDetailPaint = new TextPaint();
        timeReadDetailPaint.setColor( 0xff82847f ); //gray
        timeReadDetailPaint.setAntiAlias(true);
        timeReadDetailPaint.setTextSize( (int)(12f * scale + 0.5f)); //12dp

        unreadCounterPaint = new TextPaint();
        unreadCounterPaint.setColor( res.getColor(R.color.mailbox_unread_counter) );
        unreadCounterPaint.setAntiAlias(true);
        unreadCounterPaint.setTextSize( (int)(12f * scale + 0.5f)); //12dp
        
        // Item backgrounds and borders are literal dark greys, with unread rows (0x494b49) lighter
        // than read rows (0x292c29).
        itemBackgroundReadPaint = new Paint();
        itemBackgroundReadPaint.setColor(0xff292c29);
        itemBackgroundReadPaint.setStyle(Paint.Style.FILL); 
        
        itemBackgroundUnreadPaint = new Paint();
        itemBackgroundUnreadPaint.setColor(0xff494b49);
        itemBackgroundUnreadPaint.setStyle(Paint.Style.FILL); 
        
        itemBorderTopPaint = new Paint();
        itemBorderTopPaint.setColor(0xff424241);
        itemBorderTopPaint.setStyle(Paint.Style.FILL); 
        
        itemBorderBottomPaint = new Paint();
        itemBorderBottomPaint.setColor(0xff0a1515);
        itemBorderBottomPaint.setStyle(Paint.Style.FILL); 
        
        // These folder paints keep the resource colours of the default palette, so they are
        // identical in both themes.
        folderItemBorderTopPaint = new Paint();
        folderItemBorderTopPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_border_top));
        folderItemBorderTopPaint.setStyle(Paint.Style.FILL); 
        
        folderItemBorderBottomPaint = new Paint();
        folderItemBorderBottomPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_border_bottom));
        folderItemBorderBottomPaint.setStyle(Paint.Style.FILL); 

        folderItemFillPaint = new Paint();
        folderItemFillPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_background));
        folderItemFillPaint.setStyle(Paint.Style.FILL); 
        
        folderItemUnreadBackgroundPaint = new Paint();
        folderItemUnreadBackgroundPaint.setColor(res.getColor(R.color.mailbox_folderlist_item_background_unread));
        folderItemUnreadBackgroundPaint.setStyle(Paint.Style.FILL); 
        


        separatorPaint = new Paint();
        separatorPaint.setColor(0xff0a1616);
        separatorPaint.setStyle(Paint.Style.FILL); 

        // whitePaint is a dark fill in this theme, 0x2a2c29, close to the read item background, so
        // drawing code that uses it gets dark grey here.
        whitePaint = new Paint();
        whitePaint.setColor(0xff2a2c29);
        whitePaint.setStyle(Paint.Style.FILL); 
        
        darkOverlayPaint = new Paint();
        darkOverlayPaint.setColor(0xff6c6c6c);
        darkOverlayPaint.setStyle(Paint.Style.FILL); 
        
        translucentPaint = new Paint();
        translucentPaint.setColor(0x3F000000);
        translucentPaint.setStyle(Paint.Style.FILL); 
        
        translucentWhitePaint = new Paint();
        translucentWhitePaint.setColor(0x3FFFFFFF);
        translucentWhitePaint.setStyle(Paint.Style.FILL); 
      }
      // A new theme id needs its own case that assigns every field; any field left out stays null.
      break;
    }
  }
}
