/*
 * Starts a folder login with the password the user enters.
 */
package agent.mail.fragments.compose;

import agent.mail.util.InputResultListener;

class PasswordCallback implements InputResultListener {
	final BaseMailFragment owner;
	final long folderId;
	
	PasswordCallback(BaseMailFragment owner, long id) {
		this.owner = owner;
		folderId = id;
	}
	
	@Override
	public final void onResult(boolean confirmed, String input) {
		// Cancelled or empty input does nothing; confirmed input must not be null.
		if (confirmed && input.length() > 0) {
			this.owner.boxManager.startFolderLoginTask(folderId, input);
		}
	}
}
