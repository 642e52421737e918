/*
 * Adds the shown contact when the profile screen's add button is pressed: it creates the contact
 * with true as third argument, posts three service events (the first carrying the list and the new
 * contact), then closes the screen.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.instantmessanger.mrim.MrimContact2;
import agent.mail.instantmessanger.search.CallFailDump;

import android.view.View;

class AddContactClickListener implements View.OnClickListener {
	final MrimAnketa activity;

	AddContactClickListener(MrimAnketa activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.contact = (MrimContact2) activity.contactList.createContact(
				activity.contactId, activity.contactNickname, true);

		activity.service.notifyEvent(24, 0, 0,
				new CallFailDump(activity.contactList, activity.contact));

		activity.service.notifyEvent(201, 0, 0, null);
		activity.service.notifyEvent(43, 0, 0,
				null);

		activity.finish();
	}
}
