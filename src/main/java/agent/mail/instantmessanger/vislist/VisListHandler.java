/*
 * Routes service messages to the activity. 6 passes a BitmapMessage to the pager adapter. 81
 * dismisses progress and rebuilds the lists. 82 records the failed contact, shows dialog 1 and
 * dismisses progress.
 */
package agent.mail.instantmessanger.vislist;

import agent.mail.instantmessanger.Contact;
import agent.mail.util.BitmapMessage;

import android.os.Handler;
import android.os.Message;

class VisListHandler extends Handler {
	final VisListActivity activity;
	VisListHandler(VisListActivity paramVisListActivity) {
		activity=paramVisListActivity;
	}
	public void handleMessage(Message message) {
		switch (message.what) {
			case 6:
				activity.pagerAdapter.dispatchContact((BitmapMessage)message.obj);
				return;
			case 81:
				activity.progress.dismiss();
				activity.refreshLists();
				return;
			case 82:
				// pendingContact is set before showDialog because onCreateDialog reads it to build
				// the dialog.
				activity.pendingContact=(Contact)message.obj;
				activity.showDialog(1);
				activity.progress.dismiss();
				return;
		}
	}
}
