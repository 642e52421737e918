/*
 * Dialog button that disconnects the activity's profile when there is one; with no profile the
 * click does nothing.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.content.DialogInterface;

import java.io.IOException;

/**
 * Perform disconnect
 *
 */
class DisconnectClickListener implements DialogInterface.OnClickListener {
    final MrimChatActivity activity;

    DisconnectClickListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int id) {
        if (activity.profile != null) {
            try {
                // Any RuntimeException from disconnect is caught and dropped, so a failed
                // disconnect does not propagate out of the click.
                activity.profile.disconnect();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
