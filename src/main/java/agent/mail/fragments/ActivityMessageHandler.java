/*
 * Main-thread Handler that routes numeric message codes to the contact-list activity: service
 * readiness, preference changes, shutdown, opening chats, conference user-editing results, account
 * status icons, contact deletion and the call-back panel. Codes 68 to 74 carry a ProfileRef in
 * message.obj. Other codes use obj as a Contact or an Account, or ignore it. Unknown codes are
 * ignored.
 */
package agent.mail.fragments;

import agent.mail.ProfileRef;
import agent.mail.R;
import agent.mail.instantmessanger.Contact;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.mrim.activities.conference.MrimEditConferenceUsers;
import agent.mail.mailbox.MailBoxManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

class ActivityMessageHandler extends Handler {

	final ContactsListFragmentActivity activity;

	ActivityMessageHandler(ContactsListFragmentActivity activity) {
		this.activity = activity;
	}

	// Handler
	@Override
	public void handleMessage(Message message) {
		// The cast is limited to 68–74 because other codes put a Contact or Account in obj, which
		// would throw ClassCastException. Of these codes only case 68 reads profileRef.
		ProfileRef profileRef = ((message.what >= 68) && (message.what <= 74)) ? (ProfileRef) message.obj : null;

		switch (message.what) {
		case 1:
			// Re-checks the binding and running state, so a message that arrives after unbinding
			// does not call onImServiceReady.
			if ((activity.imService != null) && activity.serviceBound && activity.imService.isServiceRunning()) {
				activity.onImServiceReady();
			}
			break;

		case 8:
			activity.preferencesChanged = true;
			break;

		case 13:
			activity.preferencesChanged = true;
			break;

		case 16:
			// The mailbox service is stopped before finishing. The closing dialog is dismissed and
			// nulled so the activity does not finish with it still showing.
			activity.stopService(new Intent(activity.getApplicationContext(), MailBoxManager.class));
			if (activity.closingDialog != null) {
				activity.closingDialog.dismiss();
				activity.closingDialog = null;
			}
			activity.finish();
			break;

		case 25:
			if (message.obj != null) {
				activity.openChat((Contact) message.obj, true);
				// The toast appears only for arg1 0 with arg2 1. For example, arg1=0, arg2=1 shows
				// it and arg1=1, arg2=1 does not.
				if ((message.arg1 == 0) && (message.arg2 == 1)) {
					Toast.makeText(activity, R.string.conference_added_were_excluded, Toast.LENGTH_LONG).show();
				}
			}
			break;

		case 68:
			// Skipped while the editor is already awaiting users. The editor keeps its state in
			// static fields, so they are cleared and refilled here before it starts, with arg1 as
			// the pending count.
			if (MrimEditConferenceUsers.awaitingUsers == false) {
				ArrayList users = (ArrayList) profileRef.entries.get(0);

				MrimEditConferenceUsers.selectedUsers.clear();
				MrimEditConferenceUsers.selectedUsers.addAll(users);
				MrimEditConferenceUsers.pickerState.reset();
				MrimEditConferenceUsers.pickerState.pendingCount = message.arg1;

				Intent intent = new Intent(activity, MrimEditConferenceUsers.class);
				intent.putExtra("conference", profileRef.name);
				// Request code 1001 identifies this editor's result when it returns to the
				// activity.
				activity.startActivityForResult(intent, 1001);
			}
			break;

		case 69: {
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity);
			errorDialog.setTitle(R.string.failure_title);
			// arg1 is used as a string resource id for the message text.
			errorDialog.setMessage(message.arg1);
			errorDialog.create().show();
		}
			break;

		case 70:
			Toast.makeText(activity, R.string.conference_users_complete, Toast.LENGTH_SHORT).show();
			break;

		case 71:
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(R.string.failure_title);
			dialog.setMessage(R.string.conference_users_add_failure);
			dialog.create().show();
			break;

		case 72:
			Toast.makeText(activity, R.string.conference_set_subject_complete, Toast.LENGTH_SHORT).show();
			break;

		case 73:
		{
			// Reuses the builder variable declared in case 71, because all cases of a switch share
			// one scope.
			dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(R.string.failure_title);
			dialog.setMessage(R.string.conference_set_subject_failure);
			dialog.create().show();
		}
			break;

		case 74:
			Toast.makeText(activity, R.string.conference_quit_complete, Toast.LENGTH_SHORT).show();
			break;

		case 180: {
			Contact contact = (Contact) message.obj;
			// Passes true only when arg1 is 1.
			activity.openChat(contact, message.arg1 == 1);
		}
			break;

		case 30:
			// Refreshes the status icon of each account from getContacts; this dereferences
			// imService without a null check.
			for (Account contact : (ArrayList<Account>) activity.imService.getContacts()) {
				activity.updateProfileStatusIcon(contact);
			}

			break;

		case 250: {
			Contact contact = (Contact) message.obj;
			contact.getAccount().deleteContact(contact);
		}
			break;

		case 27: {
			Account contact = (Account) message.obj;
			activity.onProfileChanged(contact);
		}
			break;

		case 76:
		case 78:
			activity.updateBack2CallView();
			break;

		default:
			break;
		}
	}
}
