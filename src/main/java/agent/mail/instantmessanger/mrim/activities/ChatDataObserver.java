/*
 * Watches the message list's data and forwards both change and invalidation to
 * MrimChatActivity.onMessageListChanged.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.database.DataSetObserver;

/**
 * Notification about changes
 *
 */
class ChatDataObserver extends DataSetObserver {
    final MrimChatActivity activity;

    ChatDataObserver(MrimChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        // The superclass call runs before the forward, and invalidation is handled exactly like an
        // ordinary change.
        super.onChanged();
        MrimChatActivity.onMessageListChanged(activity);
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        MrimChatActivity.onMessageListChanged(activity);
    }
}
