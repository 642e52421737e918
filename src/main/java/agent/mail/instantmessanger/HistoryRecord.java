/*
 * Base for one history entry. Subclasses supply its type, size and serialized bytes, and the
 * attached ContactListNode gives the kind, key and label that name its history files.
 */
package agent.mail.instantmessanger;

import agent.mail.util.DataBuffer;

public abstract class HistoryRecord
{
    private ContactListNode data;
    protected boolean active;
    public abstract int getType();
    public abstract void serialize(DataBuffer buffer);
    public abstract int getSize();

    public HistoryRecord()
    {
    }

    public final void setData(ContactListNode contactlistnode)
    {
        data = contactlistnode;
    }

    public final ContactListNode getData()
    {
        return data;
    }

    public final void activate()
    {
        active = true;
    }

    public final boolean isActive()
    {
        return active;
    }
}
