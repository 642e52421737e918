/*
 * Packet of type 11 carrying a group-type contact and the new name to give it.
 */
package agent.mail.instantmessanger.mrim;

public class ContactRenamePacket extends MrimPacket {
    public MrimContactGroup contact;
    public String name;
    
    public ContactRenamePacket(int id, MrimContactGroup contact, String name) {
        super(11, id);
        this.contact = contact;
        this.name = name;
    }
}
