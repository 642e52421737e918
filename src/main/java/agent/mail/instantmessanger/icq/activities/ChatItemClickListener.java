/*
 * Tapping a message row opens the activity's context menu anchored on the tapped row view,
 * whatever its position.
 */
package agent.mail.instantmessanger.icq.activities;

import android.view.View;
import android.widget.AdapterView;

class ChatItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ICQChatActivity activity;
    
    ChatItemClickListener(ICQChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openContextMenu(view);
    }
}
