package agent.mail.mailbox.addressbook;

import agent.mail.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter used to expose the contacts array to the search field. This class is used internally.
 * 
 *
 */
public class AddressAdapter extends BaseAdapter implements Filterable {
    /** An object used to synchronize filter-related actions */
    final Object lock;
    /** Contains filtered items */
    List displayedItems;
    /** Contains all contacts from address book */
    ArrayList allItems;

    // The context this adapter is used in
    private Context context;

    // A layout inflated associated with the current context
    private LayoutInflater inflater;

    // A filter used by the adapter
    private AddressFilter filter;

    // The resource ids of the TextViews used by the adapter
    private int textViewResourceId = 0;
    private int dropDownResourceId;
    private int resourceId;

    // Cache of contacts list
    private boolean cacheInvalid = true;

    /**
     * A constructor.
     * 
     * @param context
     * @param _addresses
     */
    public AddressAdapter(Context context, List _addresses) {
        // Create a lock object used for for synchronization of filter-related actions
        lock = new Object();
        // Initialize the data used by this adapter
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Set autocomplete item layout id
        dropDownResourceId = R.layout.mailbox_addressbook_autocomplete_list_item;
        resourceId = R.layout.mailbox_addressbook_autocomplete_list_item;
        displayedItems = (List) (_addresses);
        // We do not allow custom autocomplete fields
        textViewResourceId = 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        cacheInvalid = true;
    }

    @Override
    public int getCount() {
        return displayedItems != null ? displayedItems.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        return getTextAt(pos);
    }

    private String getTextAt(int pos) {
        return (String) displayedItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Inflates a layout on demand from the xml file.
     * 
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, resourceId);
    }

    /**
     * An internal method for filling textview with the text from the corresponding data item.
     * 
     * @param position
     * @param convertView
     * @param parent
     * @param resource
     * @return
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        }
        else {
            view = convertView;
        }

        try {
            // If no custom field is assigned, assume the whole resource is a
            // TextView
            if (textViewResourceId == 0) {
                text = (TextView) view;
            }
            // Otherwise, find the TextView field within the layout
            else {
                text = (TextView) view.findViewById(textViewResourceId);
            }
        }
        catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView"); //$NON-NLS-1$
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e); //$NON-NLS-1$
        }

        String emailAddress = getTextAt(position).toString();

        // The last two characters of the item are not shown
        text.setText(emailAddress.substring(0, emailAddress.length() - 2));
        return view;
    }

    /**
     * Inflates a layout for the drop down menu on demand from the xml file.
     * 
     * @see android.widget.Adapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResourceId);
    }

    /**
     * Returns an instance of filter object used in this adapter.
     * 
     * @see android.widget.Filterable#getFilter()
     */
    @Override
    public Filter getFilter() {
        // Return already existing filter if one exists
        if (filter == null) {
            // Generate new filter
            filter = new AddressFilter(this, (byte) 0);
        }
        return filter;
    }
}
