/*
 * Turns a tap on any message row into opening the activity's context menu for that row's view;
 * position and id are not used.
 */
package agent.mail.instantmessanger.mrim.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Message list click listener
 *
 */
class ChatItemClickListener implements AdapterView.OnItemClickListener {
    final MrimChatActivity activity;

    ChatItemClickListener(MrimChatActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.openContextMenu(view);
    }
}
