/*
 * Shows FileEntry objects as FileEntryView rows. setItems keeps the given list by reference, so
 * changes made to that list appear after notifyDataSetChanged.
 */
package agent.mail.instantmessanger.filebrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private Context context;
	private List items = new ArrayList();
	
	public FileListAdapter(Context context) {
		this.context = context;
	}
	
	public final void setItems(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileEntryView view;
		
		// Recycles convertView, casting it to FileEntryView because this adapter only ever creates
		// that view type.
		if (convertView == null) {
			view = new FileEntryView(context);
		} else {
			view = (FileEntryView) convertView;
		}

		view.setName(((FileEntry) this.items.get(position)).getName());
		view.setInfo(((FileEntry) this.items.get(position)).getInfo());
		view.setIcon(((FileEntry) this.items.get(position)).getIcon());
		// A row's highlight comes from the entry's selected flag, so toggling the flag needs a
		// redraw.
		view.setSelected(((FileEntry) this.items.get(position)).isSelected());
		
		return view;
	}
}
