/*
 * Draws one account row of the contact list: the account's display name with its status in
 * brackets, a group show/hide bitmap picked by the account's expanded state, a protocol-specific
 * status icon, and top and bottom lines over a gradient. bindContact turns the account into text
 * and bitmaps and then calls layoutContent, which works out every x/y position from the measured
 * size, displayMode and screen density. onMeasure fixes the row height and lays out again. onDraw
 * only paints the stored positions, so layoutContent must run before drawing.
 */
package agent.mail.instantmessanger.activities.contactlist;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.icq.IcqAccount;
import agent.mail.instantmessanger.jabber.JabberAccount;
import agent.mail.instantmessanger.mrim.MrimAccount;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

public class ContactItemView
extends ContactItemBase
{
  /**
   * Row size mode: the value 40 selects the 40dp row with 18dp text, and any other value the 32dp
   * row with 14dp text.
   */
  private int displayMode;
  private ContactListStyle style;
  private String statusText;
  private Bitmap statusIcon;
  private Bitmap avatar;
  /**
   * Screen density factor that turns dp sizes into pixels; each conversion adds 0.5 before
   * truncating, which rounds to the nearest pixel.
   */
  private float density;
  private float iconX;
  private float iconY;
  private float textX;
  private float textY;
  /**
   * statusText after it is ellipsized to the width left for text; this is the string onDraw
   * paints.
   */
  private String displayText;
  private float avatarX;
  private float avatarY;
  /**
   * Layout results written by layoutContent; width and height also size the gradient and place the
   * lines in onDraw.
   */
  float dividerTop;
  float dividerBottom;
  int width;
  int height;
  int totalWidth;

  public ContactItemView(Account paramAccount, ContactListStyle paramContactListStyle, int paramInt)
  {
    this.style = paramContactListStyle;
    this.density = AgentRuntime.appContext.getResources().getDisplayMetrics().density;
    this.statusText = paramAccount.getLogin();
    this.statusIcon = loadStatusIcon(paramAccount);
    // The field named avatar holds a group show or hide icon picked by the account's expanded
    // flag, not a user picture.
    Bitmap localBitmap = ((BitmapDrawable)getResources().getDrawable(paramAccount.isExpanded() ? R.drawable.ic_contact_list_group_show : R.drawable.ic_contact_list_group_hide)).getBitmap();
    this.avatar = localBitmap;
    // displayMode is set before bindContact because bindContact ends in layoutContent, which
    // switches on it.
    this.displayMode = paramInt;
    bindContact(paramAccount);
  }

  /**
   * Builds "displayName (status)", reloads both bitmaps and lays the row out again; the adapter
   * calls it to rebind a reused row. Protocol type 3 uses the account description as the status.
   * Types 1 and 2 map a status code to a string resource, starting from the connecting string; for
   * example, MrimAccount status 3 gives the name, " (", the away string and ")".
   */
  public final void bindContact(Account paramAccount)
  {
    int i = R.string.mrim_contact_status_name_connecting;
    StringBuilder localStringBuilder = new StringBuilder().append(paramAccount.getDisplayName()).append(" (");
    String str = null;
    if (paramAccount.getProtocolType() == 3)
    {
      str = paramAccount.getDescription();
    }
    else
    {
      if (paramAccount.getProtocolType() == 1)
      {
        MrimAccount localMrimAccount = (MrimAccount)paramAccount;
        switch (localMrimAccount.getStatus())
        {
        case 1:
          i = R.string.mrim_contact_status_name_offline;
          break;
        case 2:
          i = R.string.mrim_contact_status_name_online;
          break;
        case 3:
          i = R.string.mrim_contact_status_name_away;
          break;
        case 4:
          i = R.string.mrim_contact_status_name_invisible;
          break;
        case 5:
          i = R.string.mrim_contact_status_name_chatready;
          break;
        case 6:
          i = R.string.mrim_contact_status_name_dnd;
          break;
        // Codes 7 and 8 keep the connecting string set at the start of the method.
        case 7:
        case 8:
          break;
        case 9:
          // the status carries its own title
          str = localMrimAccount.getStatusInfo().getName();
          // i is cleared so the name from getStatusInfo is not replaced by a resource string at
          // the check below.
          i = 0;
          break;
        // Unknown codes clear i, so str stays null and the brackets hold whatever StringBuilder
        // writes for null.
        default:
          i = 0;
          break;
        }
      }
      else if (paramAccount.getProtocolType() == 2)
      {
        switch (((IcqAccount)paramAccount).getStatusCode())
        {
        case 1:
          i = R.string.mrim_contact_status_name_offline;
          break;
        case 2:
          i = R.string.mrim_contact_status_name_online;
          break;
        case 3:
          i = R.string.mrim_contact_status_name_away;
          break;
        case 4:
          i = R.string.mrim_contact_status_name_invisible;
          break;
        case 5:
          i = R.string.mrim_contact_status_name_chatready;
          break;
        case 6:
          i = R.string.mrim_contact_status_name_dnd;
          break;
        // As for Mrim, codes 7 and 8 keep the connecting string.
        case 7:
        case 8:
          break;
        case 9:
          i = R.string.icq_contact_status_name_na;
          break;
        case 10:
          i = R.string.icq_contact_status_name_busy;
          break;
        case 11:
          i = R.string.icq_contact_status_name_evil;
          break;
        case 12:
          i = R.string.icq_contact_status_name_depression;
          break;
        case 13:
          i = R.string.icq_contact_status_name_home;
          break;
        case 14:
          i = R.string.icq_contact_status_name_work;
          break;
        case 15:
          i = R.string.icq_contact_status_name_lunch;
          break;
        default:
          i = 0;
          break;
        }
      }
      else
      {
        // Other protocol types get no status string.
        i = 0;
      }
      // Only a non-zero resource id replaces str; this keeps the Mrim status-info name and the
      // null default.
      if (i != 0) {
        str = getContext().getString(i);
      }
    }
    this.statusText = localStringBuilder.append(str).append(")").toString();
    this.statusIcon = loadStatusIcon(paramAccount);
    this.avatar = ((BitmapDrawable)getResources().getDrawable(paramAccount.isExpanded() ? R.drawable.ic_contact_list_group_show : R.drawable.ic_contact_list_group_hide)).getBitmap();
    // Lays the row out again because the text and bitmap widths may have changed; the layout ends
    // with invalidate.
    layoutContent();
  }

  /**
   * The adapter reuses a recycled view as an account row only when this returns 3.
   */
  @Override
  public final int getViewType()
  {
    return 3;
  }

  /**
   * Paints in a fixed order: the gradient sized to the row, the ellipsized text, the group bitmap,
   * the status icon, a bottom line two pixels above the lower edge, and a top line at y = 0.
   */
  @Override
  protected void onDraw(Canvas paramCanvas)
  {
    this.style.expandableGradient.setSize(this.width, this.height);
    this.style.expandableGradient.setBounds(0, 0, this.width, this.height);
    this.style.expandableGradient.draw(paramCanvas);
    String str1 = this.displayText;
    float f1 = this.textX;
    float f2 = this.textY;
    Paint localPaint = this.style.groupNameTextPaint;
    paramCanvas.drawText(str1, f1, f2, localPaint);
    paramCanvas.drawBitmap(this.avatar, this.avatarX, this.avatarY, null);
    paramCanvas.drawBitmap(this.statusIcon, this.iconX, this.iconY, null);
    float f3 = 0.0F;
    float f4 = this.height - 2;
    float f5 = this.width;
    float f6 = this.height - 2;
    Paint localPaint2 = this.style.bottomLinePaint;
    paramCanvas.drawLine(f3, f4, f5, f6, localPaint2);
    float f10 = 0.0F;
    float f9 = 0.0F;
    float f7 = this.width;
    float f8 = 0.0F;
    Paint localPaint1 = this.style.topLinePaint;
    paramCanvas.drawLine(f10, f9, f7, f8, localPaint1);
  }

  /**
   * Takes the width the parent offers and fixes the height from displayMode. At density 1.5, mode
   * 40 gives (int)(60 + 0.5) = 60 px and other modes give (int)(48 + 0.5) = 48 px. The layout is
   * repeated here because bindContact may already have run while the measured size was still zero.
   */
  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    int i = View.MeasureSpec.getSize(paramInt1);
    int j;
    switch (this.displayMode)
    {
    case 40:
      j = (int)(40.0F * this.density + 0.5F);
      break;
    default:
      j = (int)(32.0F * this.density + 0.5F);
      break;
    }
    setMeasuredDimension(i, j);
    layoutContent();
  }

  /**
   * Derives all drawing positions from the measured size, placing items left to right: group
   * bitmap, status icon, then text.
   */
  private void layoutContent()
  {
    int i = getMeasuredWidth();
    int j = getMeasuredHeight();
    int k = this.style.margin;
    int l = this.statusIcon.getWidth();
    int i2 = this.avatar.getWidth();
    // Space for the text is the row width minus three margins and the status icon; for example,
    // 480 - 3*8 - 24 = 432 px.
    int i1 = i - k * 3 - l;
    // The text size is set on the style's paint, which all rows share, so it must be set here,
    // right before ellipsize measures with that paint.
    switch (this.displayMode)
    {
    case 40:
      this.style.groupNameTextPaint.setTextSize(18.0F * this.density + 0.5F);
      break;
    default:
      this.style.groupNameTextPaint.setTextSize(this.density * 14.0F + 0.5F);
      break;
    }
    // Cuts the status text with a trailing ellipsis when it is wider than i1.
    this.displayText = ((String)TextUtils.ellipsize(this.statusText, this.style.groupNameTextPaint, i1, TextUtils.TruncateAt.END));
    switch (this.displayMode)
    {
    case 40:
      this.avatarX = ((int)(8.0F * this.density + 0.5F));
      this.avatarY = ((int)(this.density * 14.0F + 0.5F));
      break;
    default:
      this.avatarX = ((int)(7.0F * this.density + 0.5F));
      this.avatarY = ((int)(9.0F * this.density + 0.5F));
      break;
    }
    // The icon sits one margin right of the group bitmap and is centred vertically using integer
    // division; the text starts one margin after the icon.
    this.iconX = (this.avatarX + i2 + k);
    this.iconY = ((j - this.statusIcon.getHeight()) / 2);
    this.textX = (this.iconX + l + k);
    Paint.FontMetrics localFontMetrics = this.style.groupNameTextPaint.getFontMetrics();
    float f4 = j / 2;
    float f5 = localFontMetrics.ascent;
    // Centres the text baseline on the row. ascent is negative, so with j = 48, ascent -14 and
    // descent 4 the baseline is 24 - (-10)/2 = 29.
    this.textY = (f4 - (localFontMetrics.descent + f5) / 2.0F);
    // Each divider offset is one pixel less than its distance derived from the dimension resource.
    this.dividerTop = (getResources().getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_divider_hight) - 1);
    this.dividerBottom = (j - getResources().getDimensionPixelSize(R.dimen.contact_list_item_mrim_contact_divider_hight) - 1);
    // Records the size for onDraw and then requests a redraw.
    this.totalWidth = i;
    this.width = i;
    this.height = j;
    invalidate();
  }

  /**
   * Maps the account's protocol and status to a drawable id and returns that drawable's bitmap.
   * Type 3 uses the JabberAccount's own resource id. Type 1 maps MrimAccount statuses, and type 2
   * maps IcqAccount status codes.
   */
  private Bitmap loadStatusIcon(Account paramAccount)
  {
    int i = R.drawable.mrim_profile_connecting;
    int j = 0;
    if (paramAccount.getProtocolType() == 3)
    {
      j = ((JabberAccount)paramAccount).getIconResId();
    }
    else if (paramAccount.getProtocolType() == 1)
    {
      MrimAccount localMrimAccount = (MrimAccount)paramAccount;
      switch (localMrimAccount.getStatus())
      {
      case 1:
        i = R.drawable.mrim_contact_status_offline;
        break;
      case 2:
        i = R.drawable.mrim_contact_status_online;
        break;
      case 3:
        i = R.drawable.mrim_contact_status_away;
        break;
      case 4:
        i = R.drawable.mrim_contact_status_invisible;
        break;
      case 5:
        i = R.drawable.mrim_contact_status_chat;
        break;
      case 6:
        i = R.drawable.mrim_contact_status_dnd;
        break;
      case 7:
      case 8:
        break;
      case 9:
        // Status 9 takes its drawable id straight from the status info code; 7 and 8 keep the
        // connecting drawable.
        i = localMrimAccount.getStatusInfo().getCode();
        break;
      default:
        i = R.drawable.mrim_profile_connecting;
        break;
      }
      // The Mrim result is copied into j, the id the final lookup uses.
      j = i;
    }
    else if (paramAccount.getProtocolType() == 2)
    {
      IcqAccount localIcqAccount = (IcqAccount)paramAccount;
      // Any of the three connection phases shows the undetermined icon, and the status code is not
      // consulted.
      if (localIcqAccount.isProtocolConnecting())
      {
        j = R.drawable.icq_status_undetermined;
      }
      else if (localIcqAccount.isProtocolLoggingIn())
      {
        j = R.drawable.icq_status_undetermined;
      }
      else if (localIcqAccount.isConnecting())
      {
        j = R.drawable.icq_status_undetermined;
      }
      else
      {
        switch (localIcqAccount.getStatusCode())
        {
        case 1:
          j = R.drawable.icq_status_offline;
          break;
        case 2:
          j = R.drawable.icq_status_online;
          break;
        case 3:
          j = R.drawable.icq_status_away;
          break;
        case 4:
          j = R.drawable.icq_status_invisible;
          break;
        case 5:
          j = R.drawable.icq_status_chat;
          break;
        case 6:
          j = R.drawable.icq_status_dnd;
          break;
        case 7:
          j = R.drawable.icq_status_connecting;
          break;
        case 8:
          j = R.drawable.icq_status_connecting;
          break;
        case 9:
          j = R.drawable.icq_status_na;
          break;
        case 10:
          j = R.drawable.icq_status_busy;
          break;
        case 11:
          j = R.drawable.icq_status_evil;
          break;
        case 12:
          j = R.drawable.icq_status_depression;
          break;
        case 13:
          j = R.drawable.icq_status_home;
          break;
        case 14:
          j = R.drawable.icq_status_work;
          break;
        case 15:
          j = R.drawable.icq_status_hungry;
          break;
        default:
          j = R.drawable.icq_status_undetermined;
          break;
        }
      }
    }
    return ((BitmapDrawable)getResources().getDrawable(j)).getBitmap();
  }
}
