/*
 * Clears the activity's keyboardHidden flag on every touch of the watched view.
 */
package agent.mail.mailbox;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    final CreateNewMailActivity activity;

    TouchListener(CreateNewMailActivity owner) {
    	activity = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        activity.keyboardHidden = false;
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        return false;
    }
}
