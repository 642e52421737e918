/*
 * Renders each log entry as a TextView from the jabber_console_list_item layout. The base
 * ArrayAdapter builds or reuses the view; the entry is fetched through the activity's adapter, and
 * its text is split before each "<" and colored by direction.
 */
package agent.mail.instantmessanger.activities;

import agent.mail.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class LogAdapter extends ArrayAdapter {
    final JabberLogActivity activity;

    LogAdapter(JabberLogActivity activity, Context context) {
        super(context, R.layout.jabber_console_list_item);

        this.activity = activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {        
        TextView item = (TextView) super.getView(position, convertView, parent);
        if (item != null) {
            LogEntry logEntry = (LogEntry) activity.adapter.getItem(position);
            // For example "<a><b/>" becomes a leading line break, then "<a>" and "<b/>" on lines
            // of their own.
            item.setText(logEntry.text.replace("<", "\n<"));
            // Magenta when incoming is set, cyan otherwise.
            item.setTextColor(logEntry.incoming ? 0xFFFF00FF : 0xFF00FFFF);            
        }
        return item;
    }
}
