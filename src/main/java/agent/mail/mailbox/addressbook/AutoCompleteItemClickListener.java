package agent.mail.mailbox.addressbook;

import android.view.View;
import android.widget.AdapterView;

/**
 * The class that works as a callbcak for the list item click on the address book list.
 * 
 */
class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * The activity whose list items are toggled by this listener.
	 */
	final AddressbookActivity activity;

	/**
	 * Constructs the listener object based on the provided activity.
	 * 
	 * @param activity
	 */
	AutoCompleteItemClickListener(AddressbookActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Toggles the item in the list.
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		if (activity.mAdapter != null) {

			ContactEntry ce = (ContactEntry) activity.mAdapter.getItem(pos);

			activity.toggleSelection(ce);
		}
	}
}
