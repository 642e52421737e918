/*
 * Horizontal bottom toolbar that shows up to four image buttons, each bound to one command id.
 * Callers pass set() one of the static button arrays, or a copy from getButtonsCopy, where each
 * IntPair holds the command id in first and the drawable in second. set() fills the four
 * ImageViews of the inflated layout in order and collapses unused slots. It gives every shown
 * button one shared click listener, and passing null hides the whole bar by giving it zero height.
 */
package agent.mail.mailbox;

import agent.mail.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout
{
  public static final int CMD_NULL_COMMAND = 0;
  public static final int CMD_NEW_MAIL = 1;
  public static final int CMD_SELECT_MAILBOX = 2;
  public static final int CMD_SEARCH = 3;
  public static final int CMD_FOLDERS = 4;
  public static final int CMD_REFRESH = 5;
  public static final int CMD_UNSELECT = 6;
  public static final int CMD_DELETE = 7;
  public static final int CMD_MARK_SPAM = 8;
  public static final int CMD_MORE = 9;
  public static final int CMD_REPLY = 10;
  public static final int CMD_MOVE = 11;

  IntPair[] m_arButtons = null;
  BottomBarListener m_listener;
  /**
   * Preset button sets. These arrays are public and mutable, so changing one in place changes it
   * for every later caller; getButtonsCopy gives an independent array.
   */
  public static IntPair[] ButtonsFolderList = { 
                          new IntPair(CMD_SELECT_MAILBOX, R.drawable.mailbox_bottom_toolbar_folders), 
                          new IntPair(CMD_NEW_MAIL, R.drawable.mailbox_bottom_toolbar_new),
                          new IntPair(CMD_SEARCH, R.drawable.mailbox_bottom_toolbar_search),
                          new IntPair(CMD_REFRESH, R.drawable.mailbox_bottom_toolbar_refresh),
                          };
  public static IntPair[] ButtonsMailList = {
                          new IntPair(CMD_FOLDERS, R.drawable.mailbox_bottom_toolbar_folders),
                          new IntPair(CMD_NEW_MAIL, R.drawable.mailbox_bottom_toolbar_new),
                          new IntPair(CMD_SEARCH, R.drawable.mailbox_bottom_toolbar_search),
                          new IntPair(CMD_REFRESH, R.drawable.mailbox_bottom_toolbar_refresh),
                          }; 
  public static IntPair[] ButtonsMailListActive = {
                          new IntPair(CMD_UNSELECT, R.drawable.mailbox_maillist_active_toolbar_unselect),
                          new IntPair(CMD_DELETE, R.drawable.mailbox_maillist_active_toolbar_delete),
                          new IntPair(CMD_MARK_SPAM, R.drawable.mailbox_maillist_active_toolbar_mark_spam),
                          new IntPair(CMD_MORE, R.drawable.mailbox_maillist_active_toolbar_more)
                          }; 
  public static IntPair[] ButtonsMailView = {
                          new IntPair(CMD_REPLY, R.drawable.mailbox_mailcontent_reply),
                          new IntPair(CMD_DELETE, R.drawable.mailbox_maillist_active_toolbar_delete),
                          new IntPair(CMD_MOVE, R.drawable.mailbox_maillist_active_toolbar_move),
                          new IntPair(CMD_MORE, R.drawable.mailbox_maillist_active_toolbar_more)
                          }; 

  /**
   * One listener instance serves every button, and the buttons differ only by the command id set()
   * stores in their tag.
   */
  View.OnClickListener m_clickListener = new BottomBarClickListener(this); 
  
  public BottomBar(Context context, AttributeSet attrs)
  {
    super(context,attrs);

    init(context);
  }
   
  /**
   * Shallow copy: the new array holds the same IntPair objects, so replacing an entry stays local
   * but changing a pair's fields does not.
   */
  public static IntPair[] getButtonsCopy(IntPair[] srcArr)
  {
    IntPair[] dstArr = new IntPair[srcArr.length];
    System.arraycopy(srcArr, 0, dstArr, 0, srcArr.length);
    return dstArr;
  }
  
  void init(Context context)
  {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Attaching to this makes the inflated root child 0, which set() casts to a LinearLayout and
    // expects to hold at least four ImageViews.
    inflater.inflate(R.layout.mailbox_bottom_bar, this); 
    
  }
  
  public void set(IntPair[] arButtons, BottomBarListener listener)
  {
    m_listener = listener;
	m_arButtons = arButtons;
	ViewGroup.LayoutParams lParams;
    lParams = getLayoutParams();
	// The bar must already have layout params, normally from its parent. A null array collapses
	// the bar and leaves the buttons as they were.
	if (m_arButtons == null)
	{
	  lParams.height = 0;
	  this.setLayoutParams(lParams);
	  return;
	}
	
	lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	this.setLayoutParams(lParams);
	
	LinearLayout ll;
    ll = (LinearLayout)getChildAt(0);
	
	// n counts the visible buttons and becomes the weight sum. For a three-entry array slot 3
	// collapses, n ends at 3, and each shown button takes a third of the width.
	float n = 4;
	
    for (int i = 0; i < 4; i++)
    {
      ImageView v = (ImageView)ll.getChildAt(i);
	  
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
      // Entries past index 3 are never shown, and a null entry hides its slot just like a missing
      // one.
      if ((i < arButtons.length) && (arButtons[i] != null))
	  {
		IntPair cmd; 
		cmd = arButtons[i];
        lp.weight = 1.0f;
        v.setImageResource(cmd.second);
	    v.setClickable(true);
	    v.setTag(new Integer(cmd.first));
        v.setOnClickListener(m_clickListener);
	  }
	  else
      {
        // Removing the listener keeps a hidden slot from firing the command it had before.
        n = n - 1.0f;
        lp.weight = 0;
		lp.width = 0;
        v.setLayoutParams(lp);
        v.setOnClickListener(null);
      }  
    }
    
	this.setWeightSum(n);
    forceLayout();
  }
}
