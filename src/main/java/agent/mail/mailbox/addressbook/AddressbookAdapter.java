/*
 * Backs a list widget with contact entries, keeping the full set in allItems and the shown subset
 * in items. setItems points both at one Vector; the owned AddressbookFilter later replaces items
 * with a new filtered Vector and leaves allItems alone. Each row is an AddressbookItemView bound
 * to the ContactEntry at its position.
 */
package agent.mail.mailbox.addressbook;

import agent.mail.mailbox.MailboxItemStyles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.Vector;

public class AddressbookAdapter extends BaseAdapter implements Filterable
{
   private MailboxItemStyles resources;
   private AddressbookFilter filter;
   private Context context;

   /** Entries currently shown, after filtering. */
   Vector items;
   /** All entries, before filtering. */
   Vector allItems;

   public AddressbookAdapter(Context context, MailboxItemStyles resources )
   {
      this.context = context;
      items = new Vector();
      allItems = new Vector();
      this.resources = resources;
      filter = new AddressbookFilter(this);
   }

   public final void setItems(Vector items)
   {
      // Both fields share one Vector, so any earlier filter result is dropped until the filter
      // runs again.
      this.allItems = items;
      this.items = items;

      notifyDataSetInvalidated();
   }

   @Override
   public int getCount()
   {
      return items.size();
   }

   @Override
   public Object getItem(int position)
   {
      return items.elementAt(position);
   }

   @Override
   public long getItemId(int position)
   {
      // Every row reports the same id, 0.
      return 0;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      // A recycled convertView must be an AddressbookItemView made here; it is rebound, not
      // rebuilt.
      if (convertView == null)
         convertView = new AddressbookItemView(context, resources);

      AddressbookItemView viewAsReturned = (AddressbookItemView) convertView;

      ContactEntry entry = (ContactEntry) getItem(position);
      viewAsReturned.bind(entry);

      return convertView;
   }

   @Override
   public Filter getFilter()
   {
      return filter;
   }

}
