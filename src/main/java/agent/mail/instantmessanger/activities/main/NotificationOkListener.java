/*
 * Handles the notification dialog's OK button by dismissing the dialog and then finishing the
 * owning NotificationActivity.
 */
package agent.mail.instantmessanger.activities.main;

import android.content.DialogInterface;

class NotificationOkListener implements DialogInterface.OnClickListener {
    final NotificationActivity activity;

    NotificationOkListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

    
}
