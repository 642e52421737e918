/*
 * Backs a menu-style list with ListItem rows. Each row is one TextView inflated from mymenuitem,
 * with an optional left icon. Items can only be appended, and each add calls notifyDataSetChanged
 * so an attached list redraws.
 */
package agent.mail.util.list;

import agent.mail.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ContextMenuAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList items = new ArrayList();
	
	public ContextMenuAdapter(Context context)
	{
		this.context = context;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		ListItem item = (ListItem)items.get(position);
		// The row id is the item's own id field, not its position.
		return item.id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = null;
		
		// Recycled rows are reused as they are. The inflated root must be a TextView because it is
		// cast directly.
		if (convertView == null)
		{
			result = View.inflate(context, R.layout.mymenuitem, null);
		}
		else
		{
			result = convertView;
		}
		ListItem item = (ListItem)getItem(position);
		
		// titleRes -1, set by the String overload, selects the literal title. Otherwise the
		// resource id is shown; for example addItem(R.string.x, 0, 5) displays R.string.x.
		if (item.titleRes < 0 && item.title != null)
		{
			((TextView)result).setText(item.title);
		}
		else
		{
			((TextView)result).setText(item.titleRes);
		}
		
		// The icon is cleared explicitly because a recycled view may still show the previous row's
		// icon.
		if (item.iconRes > 0)
		{
			((TextView)result).setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
		}
		else
		{
			((TextView)result).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		return result;
	}
	
	public final void addItem(int titleRes, int iconRes, int id)
	{
		ListItem item = new ListItem();
		item.titleRes = titleRes;
		item.iconRes = iconRes;
		item.id = id;
		item.tag = null;
		items.add(item);
		notifyDataSetChanged();
	}
	
	public final void addItem(String title, int iconRes, int id, Object tag)
	{
		ListItem item = new ListItem();
		// The -1 marks the title as literal text for getView.
		item.titleRes = -1;
		item.title = title;
		item.iconRes = iconRes;
		item.id = id;
		item.tag = tag;
		items.add(item);
		notifyDataSetChanged();
	}
}
