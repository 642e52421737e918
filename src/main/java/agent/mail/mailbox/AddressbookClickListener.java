/*
 * Opens the address book screen for a result when the compose activity's address book view is
 * tapped. Taps reported for any other view id are ignored.
 */
package agent.mail.mailbox;

import agent.mail.R;
import agent.mail.mailbox.addressbook.AddressbookActivity;

import android.content.Intent;
import android.view.View;

class AddressbookClickListener implements View.OnClickListener {
    final CreateNewMailActivity activity;

    AddressbookClickListener(CreateNewMailActivity owner) {
    	activity = owner;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.mailbox_create_new_addressbook_view:
            Intent intent = new Intent(activity, AddressbookActivity.class);
            // Request code 1 is handed back with the result to the activity's onActivityResult,
            // which lets it tell this launch apart.
            activity.startActivityForResult(intent, 1);
            break;

		default:
			break;
        }
    }
}
