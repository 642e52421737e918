package agent.mail.instantmessanger.jabber;

import android.database.DataSetObserver;

/**
 * Notifies the activity when the observed data set changes or is invalidated.
 */
class AdapterChangeObserver extends DataSetObserver {
	final JabberChatActivity activity;
	
	AdapterChangeObserver(JabberChatActivity new_a)
	{
		activity = new_a;
	}

    @Override
    public void onChanged() {
        super.onChanged();
        activity.onAdapterChanged();
    }
    @Override
    public void onInvalidated() {
        super.onInvalidated();
        activity.onAdapterChanged();
    }
}
