/*
 * Packet of type 12 that names the group-type contact to remove.
 */
package agent.mail.instantmessanger.mrim;

public class ContactRemovePacket extends MrimPacket {
    public MrimContactGroup contact;
    
    public ContactRemovePacket(int id, MrimContactGroup contact) {
        super(12, id);
        this.contact = contact;
    }
}
