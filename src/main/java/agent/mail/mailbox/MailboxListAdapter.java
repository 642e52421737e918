/*
 * Adapts a Vector of mailbox entries to a list view, and draws each row with a MailboxListItemView
 * that shares one set of styles. A position at or past the end of the vector gives a null entry or
 * an id of -1 instead of throwing. getView reuses a recycled row view when one is passed in.
 */
package agent.mail.mailbox;

import agent.mail.AgentRuntime;
import agent.mail.mailbox.listing.MailboxEntry;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

public class MailboxListAdapter extends BaseAdapter {
    private MailboxItemStyles paintTools;
    private Vector items = new Vector();
    
    public MailboxListAdapter(MailboxItemStyles styles) {
        paintTools = styles;
    }

    /**
     * The vector is taken by reference and must not be null, since getCount calls size on it.
     */
    public final void setItems(Vector items1) {
        items = items1;
    }
    
    @Override
    public int getCount() {
        int size = items.size();
        return size;
    }

    public final MailboxEntry getEntry(int position) {
        MailboxEntry entry;
        // Only positions at or beyond the size are caught here, and they return null.
        if (position < items.size())
            entry = (MailboxEntry)items.elementAt(position);
        else
            entry = null;
        return entry;
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        long id;
        // The row id is the entry's message id, so each id stays tied to its entry when the list
        // order changes.
        if (position < items.size())
            id = ((MailboxEntry)items.elementAt(position)).getMessageId();
        else
            id = -1;
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MailboxEntry entry = getEntry(position);
        // For a null entry, the recycled view is returned unchanged, and it may itself be null.
        View view = convertView;
        if (entry != null) {
            MailboxListItemView listItemView;
            // New rows are built with the application context from AgentRuntime rather than with
            // the parent's context.
            if (convertView == null)
                view = listItemView = new MailboxListItemView(
                        AgentRuntime.appContext, paintTools);
            // A recycled view is cast to MailboxListItemView because this adapter creates only
            // that type.
            listItemView = (MailboxListItemView) view;
            listItemView.bind(entry);
        }
        return view;
    }

}
