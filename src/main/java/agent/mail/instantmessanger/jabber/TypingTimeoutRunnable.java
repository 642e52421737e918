/*
 * Stops the typing notification once input has paused, working together with TypingWatcher.
 */
package agent.mail.instantmessanger.jabber;

/**
 * Runs every 3 seconds until no input was made for 7 seconds.
 */
class TypingTimeoutRunnable implements Runnable {
	final JabberChatActivity activity;
	
	TypingTimeoutRunnable(JabberChatActivity new_a)
	{
		activity = new_a;
	}
		
   @Override
   public void run() {
        // With the last keystroke at 0 s, checks at 3 s and 6 s reschedule, and the one at 9 s
        // finds a gap over 7000 ms and stops.
        if (System.currentTimeMillis() - activity.lastUpdateTime > 7000) {
            activity.profile.onContactRemoved(activity.contact);
            // Clearing the flag lets TypingWatcher start a new notification at the next keystroke.
            activity.timerRunning = false;
        } else {
            activity.timerHandler.removeCallbacks(activity.timerTask);
            activity.timerHandler.postDelayed(activity.timerTask, 3000);
        }
    }
}
