/*
 * Handles the pick made in the console's options dialog: index 0, the only entry offered, empties
 * the shared Dialogs.items list and the activity's adapter, then redraws the list.
 */
package agent.mail.instantmessanger.activities;

import agent.mail.util.Dialogs;
import agent.mail.util.TaskCallback;

class ClearLogCallback extends TaskCallback {
    final JabberLogActivity activity;

    ClearLogCallback(JabberLogActivity activity) {
        this.activity = activity;
    }

    public final int onUpdate(Object obj, Object obj1) {
        int i = ((Integer) obj).intValue();
        // Any other index leaves the log untouched; the return value is 0 either way.
        if (i == 0) {
            if (Dialogs.items != null) {
                Dialogs.items.clear();
            }
            activity.adapter.clear();
            activity.adapter.notifyDataSetChanged();
        }
        return 0;
    }
}
