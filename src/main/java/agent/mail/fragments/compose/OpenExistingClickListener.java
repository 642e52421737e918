/*
 * Positive button of the already-saved dialog: it looks up the selected attachment in its
 * attachment directory and opens that file.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class OpenExistingClickListener
	  implements android.content.DialogInterface.OnClickListener
	{

	  final MailContentFragment fragment;

	  OpenExistingClickListener(MailContentFragment fragment)
	  {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(DialogInterface dialog, int which)
	  {
	    fragment.openFile(fragment.getSavedAttachment(fragment.selectedAttachment));
	  }
}
