/*
 * Pairs a contact with a text string in a packet built with the fixed code 2; both values are
 * read-only after construction.
 */
package agent.mail.instantmessanger.mrim;

public class MrimMessagePacket extends MrimPacket {
    private MrimContact2 contact;
    private String text;

    public MrimMessagePacket(int act, MrimContact2 contact, String text) {
        super(2, act);
        this.contact = contact;
        this.text = text;
    }

    public final MrimContact2 getContact() { return contact; }

    public final String getText() { return text; }
}
