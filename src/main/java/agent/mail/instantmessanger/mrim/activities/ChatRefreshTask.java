/*
 * Refreshes the chat, then reposts the activity's refreshTask on refreshHandler 100 ms later.
 */
package agent.mail.instantmessanger.mrim.activities;

/**
 * Task that refreshes chat periodically
 *
 */
class ChatRefreshTask implements Runnable {
    final MrimChatActivity activity;

    ChatRefreshTask(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void run() {
        MrimChatActivity.refreshChat(activity);
        // Removing first keeps at most one pending post of refreshTask queued on the handler.
        activity.refreshHandler.removeCallbacks(activity.refreshTask);
        activity.refreshHandler.postDelayed(activity.refreshTask, 100);
    }
}
