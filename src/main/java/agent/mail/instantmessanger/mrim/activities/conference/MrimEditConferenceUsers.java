package agent.mail.instantmessanger.mrim.activities.conference;

import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.mrim.PendingState;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The members of a conference. With the extra "mode" (1: add to a conference, 2: a new conference) it
 * lets the user tick the account's contacts (for mode 1 the members in selectedUsers come first, ticked)
 * and returns the ticked ones in selectedUsers; without it, it shows the members in selectedUsers and
 * offers to add more (result -10).
 */
public class MrimEditConferenceUsers extends ListActivity implements View.OnClickListener {

	public static MrimAccount connection;
	public static final ArrayList selectedUsers = new ArrayList();
	public static final PendingState pickerState = new PendingState();
	public static boolean awaitingUsers;
	private ArrayList shown;
	private boolean picking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picking = getIntent().getIntExtra("mode", 0) != 0;
		// adding to a conference starts from its members, ticked: the result is the members it is to have
		int members = getIntent().getIntExtra("mode", 0) == 1 ? selectedUsers.size() : 0;
		if (picking) {
			// the people of the account's list: no conferences, no phone numbers
			shown = new ArrayList(selectedUsers.subList(0, members));
			for (Object contact : connection.getContacts()) {
				if (contact instanceof MrimContact2 && !((Contact) contact).canInvite() && !((Contact) contact).isPhone()
						&& !shown.contains(contact)) {
					shown.add(contact);
				}
			}
		} else {
			shown = new ArrayList(selectedUsers);
		}
		ArrayList titles = new ArrayList(shown.size());
		for (Object contact : shown) {
			titles.add(((Contact) contact).getTitle());
		}
		ListView list = getListView();
		Button button = new Button(this);
		button.setText(picking ? R.string.ok : R.string.add_contact_to_contact_list);
		button.setOnClickListener(this);
		list.addFooterView(button);
		list.setChoiceMode(picking ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		setListAdapter(new ArrayAdapter(this, picking ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1, titles));
		for (int i = 0; i < members; i++) {
			list.setItemChecked(i, true);
		}
		setTitle(R.string.conference_users_title);
	}

	public void onClick(View view) {
		if (picking) {
			selectedUsers.clear();
			SparseBooleanArray checked = getListView().getCheckedItemPositions();
			for (int i = 0; i < shown.size(); i++) {
				if (checked.get(i)) {
					selectedUsers.add(shown.get(i));
				}
			}
			setResult(RESULT_OK);
		} else {
			setResult(-10);
		}
		finish();
	}
}
