/*
 * Refreshes the chat messages, then schedules itself again after 100 ms, so it keeps running until
 * its callbacks are removed.
 */
package agent.mail.instantmessanger.jabber;

class RefreshRunnable implements Runnable {
	final JabberChatActivity activity;
	RefreshRunnable(JabberChatActivity jabberChatActivity)
	{
		activity = jabberChatActivity;
	}
	   @Override
	   public void run() {
	        activity.refreshMessages();
	        // Removing first keeps only one queued copy even if the task was already posted.
	        activity.refreshHandler.removeCallbacks(activity.refreshTask);
	        activity.refreshHandler.postDelayed(activity.refreshTask, 100);
	    }
}
