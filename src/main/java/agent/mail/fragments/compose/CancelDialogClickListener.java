/*
 * Handles the negative button of the download-finished dialog; its click does nothing, so the
 * dialog just closes.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class CancelDialogClickListener
	  implements android.content.DialogInterface.OnClickListener
	{

	  final MailContentFragment fragment;

	  CancelDialogClickListener(MailContentFragment fragment)
	  {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(DialogInterface dialog, int which)
	  {
	  }
}
