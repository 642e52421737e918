/*
 * Opens a chat with the shown contact. A contact not yet on the list is first created with true,
 * replacing the placeholder. The service then gets event 201, a chat screen starts for the
 * contact's account and id, and the profile screen closes.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.instantmessanger.mrim.MrimContact2;

import android.content.Intent;
import android.view.View;

class OpenChatClickListener implements View.OnClickListener {
	final MrimAnketa activity;

	OpenChatClickListener(MrimAnketa activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		if (activity.isNewContact) {
			activity.contact = (MrimContact2) activity.contactList
					.createContact(activity.contactId,
							activity.contactNickname, true);
		}

		activity.service.notifyEvent(201, 0, 0, null);

		Intent intent = new Intent();

		intent.setClass(activity, MrimChatActivity.class);
		intent.putExtra("profileid", activity.contact.getAccountName());
		intent.putExtra("contactid", activity.contact.getId());

		activity.startActivity(intent);

		activity.finish();
	}
}
