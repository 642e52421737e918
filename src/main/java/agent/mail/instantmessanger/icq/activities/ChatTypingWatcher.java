/*
 * Marks the start of typing. Each edit made while logged in moves activity.timestamp forward, and
 * the first edit of a burst also calls allowContact, sets updating and schedules refreshTask 3000
 * ms ahead. ChatTypingTimeoutRunnable compares that same timestamp against 7000 ms and clears
 * updating.
 */
package agent.mail.instantmessanger.icq.activities;

import android.text.Editable;
import android.text.TextWatcher;

class ChatTypingWatcher implements TextWatcher {
    final ICQChatActivity activity;
    
    ChatTypingWatcher(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i1, int j1, int k1) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i1, int j1, int k1) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (activity.imService != null) {
            if (activity.imService.isLoggedIn()) {
                activity.timestamp = System.currentTimeMillis();
                // While updating is true, further edits only move the timestamp forward.
                if (!activity.updating) {
                    activity.icqProfile.allowContact(activity.contact);
                    activity.updating = true;
                    activity.refreshHandler.removeCallbacks(activity.refreshTask);
                    activity.refreshHandler.postDelayed(activity.refreshTask, 3000L);
                }
            }
        }
    }
}
