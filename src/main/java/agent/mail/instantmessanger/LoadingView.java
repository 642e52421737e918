/*
 * Row shown by HistoryAdapter for a position without a loaded record; it inflates the loading
 * layout directly into itself.
 */
package agent.mail.instantmessanger;

import agent.mail.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class LoadingView extends LinearLayout {
    public LoadingView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        inflater.inflate(R.layout.hosrory_loading_item, this, true);
    }
}
