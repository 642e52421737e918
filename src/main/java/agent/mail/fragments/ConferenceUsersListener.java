/*
 * Takes the chosen subject and level and seeds the static state of MrimEditConferenceUsers with
 * them and with the fragment's pending account. It then starts that activity in mode 2, waiting
 * for a result under request code 1000.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.instantmessanger.mrim.activities.conference.MrimEditConferenceUsers;
import agent.mail.instantmessanger.mrim.activities.conference.SubjectCallback;

import android.content.Intent;

class ConferenceUsersListener implements SubjectCallback
{
	final ContactListFragment fragment;
	
	ConferenceUsersListener(ContactListFragment frag)
	{
		fragment = frag;
	}
	
  /**
   * Called when a subject has been selected.
   */
	@Override
  public final void onSubjectSet(String subject, int level)
  {
      // The cast requires pendingAccount to be an MrimAccount; any other account type throws
      // ClassCastException here.
      MrimEditConferenceUsers.connection = (MrimAccount) fragment.pendingAccount;
      // Selections are cleared and the picker is reset before the two assignments below, so the
      // new subject and level are written after the reset.
      MrimEditConferenceUsers.selectedUsers.clear();
      MrimEditConferenceUsers.pickerState.reset();
      MrimEditConferenceUsers.pickerState.pendingText = subject;
      MrimEditConferenceUsers.pickerState.pendingCount = level;
      Intent intent = new Intent(fragment.getActivity(), MrimEditConferenceUsers.class);
      intent.putExtra("mode", 2);
      fragment.startActivityForResult(intent, 1000);
  }

}
