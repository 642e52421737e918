/*
 * Ends a typing burst: once more than 7000 ms have passed since activity.timestamp, it calls
 * blockContact and clears updating; otherwise it reposts refreshTask for 3000 ms later, removing
 * any pending copy first.
 */
package agent.mail.instantmessanger.icq.activities;

class ChatTypingTimeoutRunnable implements Runnable {
    final ICQChatActivity activity;
    
    ChatTypingTimeoutRunnable(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if ((System.currentTimeMillis() - activity.timestamp) > 7000L) {
            activity.icqProfile.blockContact(activity.contact);
            activity.updating = false;
        } else {
            activity.refreshHandler.removeCallbacks(activity.refreshTask);
            activity.refreshHandler.postDelayed(activity.refreshTask, 3000L);
        }
    }
}
