package agent.mail.instantmessanger.filebrowser;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener
        implements AdapterView.OnItemLongClickListener {
    final FileBrowserActivity activity;

    ItemLongClickListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (activity.getListAdapter() != null) {
            FileEntry fe = (FileEntry) activity.getListAdapter().getItem(position);
            activity.showContextMenu(fe);
        }
        return true;
    }
}
