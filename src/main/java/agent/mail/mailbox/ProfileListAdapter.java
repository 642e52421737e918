package agent.mail.mailbox;

import agent.mail.mailbox.request.Credentials;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * The mail accounts to choose from: one row with the login of each.
 */
public class ProfileListAdapter extends BaseAdapter {

    private final MailboxItemStyles styles;
    private Vector items = new Vector();
    private MailBoxManager manager;

    public ProfileListAdapter(MailboxItemStyles styles) {
        this.styles = styles;
    }

    public final void setItems(Vector items) {
        this.items = items == null ? new Vector() : items;
        notifyDataSetChanged();
    }

    public final void setManager(MailBoxManager manager) {
        this.manager = manager;
    }

    public final Credentials getProfile(int position) {
        return (Credentials) items.elementAt(position);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getProfile(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        Credentials profile = getProfile(position);
        view.setText(profile.getLogin());
        view.setTextColor(styles.profileNameTextPaint.getColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, styles.profileNameTextPaint.getTextSize());
        boolean current = manager != null && manager.getAccount() != null && manager.getAccount().getLogin().equals(profile.getLogin());
        view.setTypeface(null, current ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
