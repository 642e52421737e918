/*
 * Disconnects the activity's profile when the dialog button is clicked; a missing profile is
 * skipped, and a RuntimeException from disconnect is ignored.
 */
package agent.mail.instantmessanger.jabber;

import android.content.DialogInterface;

import java.io.IOException;

class DisconnectClickListener implements DialogInterface.OnClickListener {
	
	final JabberChatActivity activity;
	
	DisconnectClickListener(JabberChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		if (activity.profile != null) {
			try {
				activity.profile.disconnect();
			} catch (RuntimeException e) {}
		}
	}
}
