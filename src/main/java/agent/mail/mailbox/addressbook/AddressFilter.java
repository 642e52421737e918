package agent.mail.mailbox.addressbook;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters available address book contacts based on the specified pattern. Only contacts matching the filter are
 * kept; those starting with the filter are put at the top of the array.
 * 
 *
 */
class AddressFilter extends Filter {
    final AddressAdapter adapter;

    /** Used for comparing items and the filter in transliterated form */
    private Transliterator transliterator = new Transliterator(this);

    /**
     * Constructs the filter.
     * 
     * @param _adapter
     */
    private AddressFilter(AddressAdapter _adapter) {
        super();
        adapter = _adapter;
    }

    AddressFilter(AddressAdapter _adapter, byte unused) {
        this(_adapter);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // If items collection is not present.
        if (adapter.allItems == null) {
            // Create the collection
            synchronized (adapter.lock) {
                adapter.allItems = new ArrayList(adapter.displayedItems);
            }
        }

        String prefix = constraint.toString();
        // now, extract the last entry of a comma-separated list
        if (prefix.indexOf(",") != -1) { //$NON-NLS-1$
            String[] headers = prefix.split(","); //$NON-NLS-1$
            prefix = headers[headers.length - 1];
            if (prefix != null) {
                prefix = prefix.trim();
            }
        }

        // Check if we have a valid search prefix
        if (prefix != null && prefix.length() > 0) {
            // Convert the array of items to lower case string so that case
            // insensitive operations can be performed.
            prefix = prefix.toLowerCase();

            String translitPrefix = transliterator.transliterate(prefix);
            // Get the items collection
            ArrayList items = adapter.allItems;
            int count = items.size();
            // Create a new array to handle position change of some items from
            // its original location
            ArrayList newItems = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                String item = (String) items.get(i);
                String itemText = item.toString().toLowerCase();

                String itemTranslit = transliterator.transliterate(itemText);
                // Check if an item matches the preferred format 
                // (original or transliterated)
                if (!(itemText.contains(prefix) || itemTranslit.contains(prefix)
                        || translitPrefix.contains(itemText) || itemTranslit.contains(translitPrefix))) {
                    // Skip this item
                    continue;
                }

                // Check if the item starts with the filter 
                // (both original and transliterated)
                if (itemText.startsWith(prefix) || itemTranslit.startsWith(prefix) 
                        || translitPrefix.startsWith(itemText) || itemTranslit.startsWith(translitPrefix)) {
                    // Add the item at the beginning of the list
                    newItems.add(0, item);
                }
                else {
                    // Add the item at the end of the list
                    newItems.add(item);
                }
            }
            // Set and return the results
            results.values = newItems;
            results.count = newItems.size();
        }

        return results;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Set the displayed items as filtering results
        adapter.displayedItems = (List) results.values;
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        }
        else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
