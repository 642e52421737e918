/*
 * Wraps one MrimContactGroup in a packet with the fixed code 13.
 */
package agent.mail.instantmessanger.mrim;

public class MrimAuthPacket extends MrimPacket {
    public MrimContactGroup payload;

    public MrimAuthPacket(int act, MrimContactGroup payload) {
        super(13, act);
        this.payload = payload;
    }
}
