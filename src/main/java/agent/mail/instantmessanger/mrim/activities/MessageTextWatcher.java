/*
 * Text watcher on the chat input. After each edit it calls profile.deleteFromServer for the
 * current contact, at most once every five seconds.
 */
package agent.mail.instantmessanger.mrim.activities;

import agent.mail.AgentRuntime;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Informs the server that the user is typing text
 *
 */
class MessageTextWatcher implements TextWatcher {
    final MrimChatActivity activity;

    // simple rate-filter
    private long lastSendTime;

    MessageTextWatcher(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // nothing to do
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // nothing to do
    }

    @Override
    public void afterTextChanged(Editable charSequence) {
        // A call is made only when a profile exists and the service exists and reports being
        // logged in. Edits skipped here do not update lastSendTime.
        if ((activity.profile != null) && (AgentRuntime.imService != null) && (AgentRuntime.imService.isLoggedIn())) {
            // do rate-filtering here
            long tm = System.currentTimeMillis();
            // lastSendTime starts at 0, so the first qualifying edit always passes. For example,
            // with edits at 10000 ms and 14000 ms the difference is 4000, which is not above 5000,
            // so only the first edit triggers a call.
            if ((tm - lastSendTime) > (5 * 1000)) {
                activity.profile.deleteFromServer(activity.contact);
                lastSendTime = tm;
            }
        }
    }
}
