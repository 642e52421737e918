/*
 * Holds a contact and a text in a read-only packet with the fixed code 5; both are set only by the
 * constructor.
 */
package agent.mail.instantmessanger.mrim;

public class MrimContactTextPacket extends MrimPacket {
    private MrimContact2 contact;
    private String text;

    public MrimContactTextPacket(int act, MrimContact2 contact, String text) {
        super(5, act);
        this.contact = contact;
        this.text = text;
    }

    public final MrimContact2 getContact() { return contact; }
    public final String getText() { return text; }
}
