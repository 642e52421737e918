/*
 * Handles cancelling the notification dialog by dismissing it and finishing the owning
 * NotificationActivity.
 */
package agent.mail.instantmessanger.activities.main;

import android.content.DialogInterface;

class NotificationCancelListener implements DialogInterface.OnCancelListener {
    final NotificationActivity activity;

    NotificationCancelListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
