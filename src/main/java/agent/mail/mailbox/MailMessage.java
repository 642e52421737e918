/*
 * Mail item model built from a positional JSON array, holding flags, preview and body texts, and a
 * date turned into display text. The first constructor parses a full record and unescapes its
 * texts. The second takes uid, seen and attached from a shorter array and copies every other field
 * from an already parsed message. Selection is local state toggled by callers, and equality and
 * hashing go by the uid only.
 */
package agent.mail.mailbox;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

import agent.mail.util.MiscUtils;
import agent.mail.util.Unescaper;

public class MailMessage
{
  /**
   * Shared formatters using the default locale and time zone; the constructor picks one by how
   * recent the date is.
   */
  private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  private final static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM");
  private final static SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd.MM.yyyy");
  
  private String  messageUid;
  private Date    date;
  private String  dateText;
  private String  preview;
  private String  body;
  private boolean seen;
  private boolean answered;
  private boolean forwarded;
  private boolean flagged;
  private boolean selected;
  private boolean attached;
  
  public MailMessage(JSONArray jsonMessage)
  {
    messageUid = MiscUtils.getArrayString(jsonMessage, 0, null);
    
    // seen and flagged need exactly 1, while answered and forwarded accept any non-zero value.
    seen = MiscUtils.getArrayInt(jsonMessage, 1) == 1;
    answered = MiscUtils.getArrayInt(jsonMessage, 3) != 0;
    forwarded = MiscUtils.getArrayInt(jsonMessage, 4) != 0;
    flagged = MiscUtils.getArrayInt(jsonMessage, 6) == 1;
    
    preview = MiscUtils.getArrayString(jsonMessage, 7, null);
    if(preview != null)
    {
      try
      {
        // An unescape failure is only logged, leaving the raw escaped text in place.
        preview = Unescaper.unescapeText(preview);
      }
      catch(IOException exc)
      {
        exc.printStackTrace();
      }
    }
    body = MiscUtils.getArrayString(jsonMessage, 9, null);
    if(body != null)
    {
      try
      {
        body = Unescaper.unescapeText(body);
      }
      catch(IOException exc)
      {
        exc.printStackTrace();
      }
    }
    
    long curTime = System.currentTimeMillis();
    // Index 10 is in seconds; when it is absent the current time is used, so the message shows as
    // today.
    long timeValue = MiscUtils.getArrayLong(jsonMessage, 10, curTime / 1000L);
    date = new Date(timeValue * 1000L);
    
    // Days are whole 86400000 ms spans since the epoch in UTC. Example: 1700000000 s gives day
    // 19675; if now is in that day the text is HH:mm, else if both fall in the same 372-day span
    // since the epoch it is day and month, else the full date.
    if(timeValue * 1000L / 86400000L == curTime / 86400000L)
    {
      dateText = timeFormat.format(date);
    }
    else if(timeValue * 1000L / (86400000L * 372L) == curTime / (86400000L * 372L))
    {
      dateText = dayMonthFormat.format(date);
    }
    else
    {
      dateText = fullDateFormat.format(date);
    }
    attached = MiscUtils.getArrayInt(jsonMessage, 15) == 1;
     
    // An empty preview falls back to index 21 for folder ids 500000 and 500001 and to index 19
    // otherwise, and that text is unescaped too.
    if((preview == null) || (preview.length() == 0))
    {
      long folderId = MiscUtils.getArrayLong(jsonMessage, 16, 0L);
      if((folderId == 500000L) || (folderId == 500001L))
      {
        preview = MiscUtils.getArrayString(jsonMessage, 21, null);
      }
      else
      {
        preview = MiscUtils.getArrayString(jsonMessage, 19, null);
      }
      if((preview != null) && (preview.length() > 0))
      {
        try
        {
          preview = Unescaper.unescapeText(preview);
        }
        catch(IOException exc)
        {
          exc.printStackTrace();
        }
      }
    }
  }

  /**
   * detailedMessage must be non-null with its date set. Here index 2 holds the attachment flag,
   * not index 15 as in the full record, and the date is copied into a new Date so the two messages
   * share no mutable object.
   */
  public MailMessage(JSONArray jsonMessage, MailMessage detailedMessage)
  {
    messageUid = MiscUtils.getArrayString(jsonMessage, 0, null);
    
    seen = MiscUtils.getArrayInt(jsonMessage, 1) == 1;
    attached = MiscUtils.getArrayInt(jsonMessage, 2) == 1;

    
    answered = detailedMessage.answered;
    forwarded = detailedMessage.forwarded;
    
    flagged = detailedMessage.flagged;
    
    preview = detailedMessage.preview;
    
    body = detailedMessage.body;

    date = new Date(detailedMessage.date.getTime());
    
    dateText = detailedMessage.dateText;
  }
  
  /**
   * Leaves every field at its default, so getDate throws until a date exists.
   */
  public MailMessage()
  {
    super();
  }

  public final boolean isFlagged()
  {
    return flagged;
  }

  public final String getPreview()
  {
    return preview;
  }

  public final String getDateText()
  {
    return dateText;
  }

  public final long getDate()
  {
    return date.getTime();
  }

  public final String getMessageUid()
  {
    return messageUid;
  }

  public final String getBody()
  {
    return body;
  }

  public final boolean isSelected()
  {
    return selected;
  }

  public final boolean isAttached()
  {
    return attached;
  }

  public final boolean isForwarded()
  {
    return forwarded;
  }

  public final boolean isSeen()
  {
    return seen;
  }

  public final boolean isAnswered()
  {
    return answered;
  }

  public final void toggleSelected()
  {
    selected = !selected;
  }

  public final void setSelected(boolean selected)
  {
    this.selected = selected;
  }
  
  /**
   * Only the uid counts, so the same message parsed twice with different flags or selection is
   * equal; hashCode matches this.
   */
  public boolean equals(Object obj)
  {
    if ((obj instanceof MailMessage))
    {
      MailMessage msg = (MailMessage)obj;
      return messageUid.equals(msg.messageUid);
    }
    return false;
  }
  
  public int hashCode()
  {
    return messageUid.hashCode();
  }
  
  public final void setAttached(boolean attached)
  {
    this.attached = attached;
  }

  public final void setSeen(boolean seen)
  {
    this.seen = seen;
  }

  public final void markForwarded()
  {
    forwarded = true;
  }

  public final void markAnswered()
  {
    answered = true;
  }
}
