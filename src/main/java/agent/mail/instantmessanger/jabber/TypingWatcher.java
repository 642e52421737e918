/*
 * Starts a typing notification on the first edit made while logged in and keeps the time of the
 * latest edit for TypingTimeoutRunnable.
 */
package agent.mail.instantmessanger.jabber;

import android.text.Editable;
import android.text.TextWatcher;

class TypingWatcher implements TextWatcher {
	final JabberChatActivity activity;

	TypingWatcher(JabberChatActivity new_a)
	{
		activity = new_a;
	}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        // get last user input time
        if (activity.imService != null && activity.imService.isLoggedIn()) {
            // Updated on every edit, so each keystroke pushes back the moment
            // TypingTimeoutRunnable stops the notification.
            activity.lastUpdateTime = System.currentTimeMillis();
            // The flag makes the notification and the timer start once per typing burst rather
            // than on every keystroke.
            if (!activity.timerRunning) {
                activity.profile.onContactAdded(activity.contact);
                activity.timerRunning = true;
                activity.timerHandler.removeCallbacks(activity.timerTask);
                activity.timerHandler.postDelayed(activity.timerTask, 3000);
            }
        }
    }
}
