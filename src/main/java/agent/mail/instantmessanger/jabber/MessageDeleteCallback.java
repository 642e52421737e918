/*
 * Runs a chosen chat context-menu action for the activity's current contact through its
 * JabberAccount.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.util.TaskCallback;
import agent.mail.util.list.ContextMenuAdapter;

class MessageDeleteCallback extends TaskCallback {
	final JabberChatActivity activity;
	final ContextMenuAdapter menuAdapter;
	
	MessageDeleteCallback(JabberChatActivity mapdra, ContextMenuAdapter cmenuadapter)
	{
		activity = mapdra;
		menuAdapter = cmenuadapter;
	}
	
    @Override
    public final int onUpdate(Object firstArg, Object secondArg) {
        // firstArg carries the chosen position; a negative one means nothing was picked, and the
        // menu adapter maps a position to the action id.
        Integer selectedItem = (Integer)firstArg;
        if(selectedItem >= 0) {
            ((JabberAccount)activity.contact.getAccount()).onMenuAction(activity.contact, (int)menuAdapter.getItemId(selectedItem));
        }
        return 0;
    }
}
