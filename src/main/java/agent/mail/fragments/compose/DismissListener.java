/*
 * Closes the dialog when its button is pressed; the stored fragment is not used.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final MailboxListFragment fragment;
	
	DismissListener(MailboxListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
