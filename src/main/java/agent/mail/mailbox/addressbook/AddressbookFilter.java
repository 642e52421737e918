/*
 * Filters the adapter's full contact list against typed text, matching both the raw text and its
 * transliteration. performFiltering reads adapter.allItems and builds a new Vector. publishResults
 * installs that Vector as adapter.items and invalidates the adapter, so allItems itself is never
 * changed.
 */
package agent.mail.mailbox.addressbook;

import android.widget.Filter;

import java.util.Vector;

class AddressbookFilter extends Filter
{
   final AddressbookAdapter adapter;

   private CyrillicTransliterator transliterator = new CyrillicTransliterator(this);

   AddressbookFilter(AddressbookAdapter listAdapter)
   {
      this.adapter = listAdapter;
   }

   protected FilterResults performFiltering(CharSequence constraint)
   {
      String string = new StringBuffer().append(constraint).toString().toLowerCase();
      // A contact matches when the lowercased constraint or its transliteration tl occurs in the
      // name or address, or when the constraint occurs in the transliterated field.
      String tl = transliterator.transliterate(string).toLowerCase();

      FilterResults result = new FilterResults();

      Vector items = adapter.allItems;
      Vector filtered = new Vector();

      if ((items != null))
      {
         final int count = items.size();

         if (count > 0)
         {
            if ((string != null) && (string.length() > 0))
            {
               for (int i = 0; i < count; i++)
               {
                  final ContactEntry entry = (ContactEntry) items.elementAt(i);
                  final String name = entry.name.toLowerCase();
                  final String address = entry.address.toLowerCase();

                  final String nameTl =
                     transliterator.transliterate(name).toLowerCase();
                  final String addressTl =
                     transliterator.transliterate(address).toLowerCase();

                  boolean nameMatch = false, hasStrongMatch = false;
                  boolean addrMatch = false;

                  if (name != null)
                  {
                     nameMatch =
                        (name.contains(string) || name.contains(tl) || nameTl.contains(string));
                     hasStrongMatch =
                        nameMatch &&
                           (name.startsWith(string) || name.startsWith(tl) || nameTl.startsWith(string));
                  }

                  // The address is tested only when the name did not match, so a name match takes
                  // its strength from the name alone.
                  if (!nameMatch && (address != null))
                  {

                     addrMatch =
                        (address.contains(string) || address.contains(tl) || addressTl.contains(string));
                     hasStrongMatch =
                        hasStrongMatch ||
                           (address.startsWith(string) || address.startsWith(tl) || addressTl.startsWith(string));
                  }

                  // Prefix matches go in at index 0 and weak ones at the end, so prefix matches
                  // come out in reverse list order: with A weak, B strong and C strong, the result
                  // is C, B, A.
                  if (nameMatch || addrMatch)
                  {
                     // favor lines which begin with string
                     if (hasStrongMatch)
                        filtered.insertElementAt(entry, 0);
                     else
                        filtered.addElement(entry);
                  }
               }
            }
            else
            {
               // No constraint - insert everything
               filtered.addAll(items);
            }

            // When allItems is null or empty, values stays unset and publishResults leaves the
            // current items in place.
            result.count = filtered.size();
            result.values = filtered;
         }
      }
      return result;
   }

   protected void publishResults(CharSequence constraint,
                                 FilterResults results)
   {
      if ((results != null) && (results.values != null))
      {
         // Filter calls this on the UI thread, so swapping the reference here keeps getCount and
         // getItem in step with the last published result.
         adapter.items = (Vector) results.values;
         adapter.notifyDataSetInvalidated();
      }
   }
}
