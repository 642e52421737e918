/*
 * Keeps at most one indeterminate, cancelable progress dialog for an activity. show dismisses any
 * current dialog before creating a new one, and dismiss clears the reference.
 */
package agent.mail.util.list;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressController
{
	
	private Activity activity = null; 
	private ProgressDialog progress = null;
	
	public ProgressController(Activity activity)
	{
		this.activity = activity;
	}
	
	public final void show(int stringID)
	{
		dismiss();				
		progress = new ProgressDialog(activity);
		progress.setCancelable(true);
		progress.setIndeterminate(true);
		progress.setMessage(activity.getString(stringID));
		progress.show();
	}
	
	public final void dismiss()
	{
		if (progress != null)
		{
			progress.dismiss();
			progress = null;
		}
	}
	
	public final boolean isShowing()
	{
		// Checks only the field, so a dialog the user cancelled still counts as showing until
		// dismiss is called.
		return (progress != null);
	}
}
