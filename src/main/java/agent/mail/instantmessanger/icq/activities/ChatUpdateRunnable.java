/*
 * Drives a 100 ms loop: each run calls onTick and reposts tickTask, removing any pending copy
 * first so only one stays queued.
 */
package agent.mail.instantmessanger.icq.activities;

class ChatUpdateRunnable implements Runnable {
    final ICQChatActivity activity;
    
    ChatUpdateRunnable(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onTick();
        activity.tickHandler.removeCallbacks(activity.tickTask);
        activity.tickHandler.postDelayed(activity.tickTask, 100);
    }
}
