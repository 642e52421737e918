/*
 * Task callback that takes a list position and switches the given Jabber account to the state
 * whose id the adapter stores at that position. A negative position changes nothing, and onUpdate
 * always returns 0.
 */
package agent.mail.fragments;

import agent.mail.instantmessanger.jabber.JabberAccount;
import agent.mail.util.TaskCallback;
import agent.mail.util.list.ContextMenuAdapter;

class ItemIdComparator extends TaskCallback {

    final ContactListFragment owner;
    final ContextMenuAdapter adapter;

    ItemIdComparator(ContactListFragment owner, Object obj, ContextMenuAdapter adapter) {
        super(obj);
        this.owner = owner;
        this.adapter = adapter;
    }

    // TaskCallback
    @Override
    public final int onUpdate(Object obj1, Object obj2) {
        int position = ((Integer) obj1).intValue();
        if (position >= 0) {
            int id = (int) adapter.getItemId(position);
            JabberAccount activeMailBox = (JabberAccount) obj2;
            activeMailBox.changeState(id);
        }
        return 0;
    }
}
