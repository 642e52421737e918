/*
 * Packet of type 14 that carries a contact and an integer value along with the id passed to
 * MrimPacket.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.instantmessanger.Contact;

public class ContactAttributePacket extends MrimPacket {
    public Contact contact;
    public int value;
    
    public ContactAttributePacket(int id, Contact contact, int value) {
        super(14, id);
        this.contact = contact;
        this.value = value;
    }
}
