/*
 * Sends a reply from a dialog. The message text and checkbox state are read from the dialog's view
 * and passed with the activity's replyStatus to the profile's setSessionState. The confirmation
 * toast appears only if that call returns; a RuntimeException is swallowed, so a failure shows
 * nothing.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.R;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

class SendReplyClickListener implements DialogInterface.OnClickListener {
	final MrimChatActivity  activity;
	final View view;

	SendReplyClickListener(MrimChatActivity activity, View view) {
		this.activity  = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try{
			activity.profile.setSessionState(
					((EditText)view.findViewById(R.id.blogostatus_reply_message_edit)).getText().toString(),
					((CheckBox)view.findViewById(R.id.blogostatus_reply_message_checkbox)).isChecked(),
					activity.replyStatus);

			Toast.makeText(activity, R.string.microblog_answer_sent, Toast.LENGTH_SHORT).show();
		}
		catch (RuntimeException ignored)
		{}				
	}
}
