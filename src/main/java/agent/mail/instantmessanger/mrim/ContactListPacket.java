/*
 * Packet of type 9 for one group. Its contacts list starts empty and is filled by the caller.
 */
package agent.mail.instantmessanger.mrim;

import java.util.ArrayList;

public class ContactListPacket extends MrimPacket {
    public MrimContactGroup group;
    public ArrayList contacts = new ArrayList();
    
    public ContactListPacket(int id, MrimContactGroup group) {
        super(9, id);
        this.group = group;
    }
}
