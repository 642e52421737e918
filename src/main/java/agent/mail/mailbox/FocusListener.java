/*
 * Clears the activity's keyboardHidden flag whenever the watched view gains focus. Losing focus
 * leaves the flag as it is.
 */
package agent.mail.mailbox;

import android.view.View;

class FocusListener implements android.view.View.OnFocusChangeListener {
    final CreateNewMailActivity activity;

    FocusListener(CreateNewMailActivity owner) {
    	activity = owner;
    }

    @Override
    public void onFocusChange(View view, boolean flag) {
        if (flag)
        	activity.keyboardHidden = false;
    }
}
