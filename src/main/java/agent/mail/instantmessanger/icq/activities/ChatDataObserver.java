/*
 * Forwards the adapter's data-set notifications to the chat activity. A change and an invalidation
 * both make the activity rebuild its message list, and the observer keeps no state beyond that
 * activity.
 */
package agent.mail.instantmessanger.icq.activities;

import android.database.DataSetObserver;

class ChatDataObserver extends DataSetObserver
{
    final ICQChatActivity activity;
    
    private ChatDataObserver( ICQChatActivity activity )
    {
        super();
        this.activity = activity;
    }

    // Package-visible entry point used by ICQChatActivity
    ChatDataObserver( ICQChatActivity activity, byte unused )
    {
        this( activity );
    }
    
    @Override
    public void onChanged()
    {
        super.onChanged();
        // Called after the superclass hook, so the list is rebuilt from the adapter's current
        // data.
        this.activity.refreshMessageList();
    }
    
    @Override
    public void onInvalidated()
    {
        super.onInvalidated();
        this.activity.refreshMessageList();
    }
}
