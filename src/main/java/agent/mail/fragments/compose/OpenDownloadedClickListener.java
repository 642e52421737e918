/*
 * Positive button of the download-finished dialog: it opens the file that the fragment stored in
 * downloadedFile when onFile ran.
 */
package agent.mail.fragments.compose;

import android.content.DialogInterface;

class OpenDownloadedClickListener
	  implements android.content.DialogInterface.OnClickListener
	{

	  final MailContentFragment fragment;

	  OpenDownloadedClickListener(MailContentFragment fragment)
	  {
	    this.fragment = fragment;
	  }

	  @Override
	  public void onClick(DialogInterface dialog, int which)
	  {
	    fragment.openFile(fragment.downloadedFile);
	  }
}
