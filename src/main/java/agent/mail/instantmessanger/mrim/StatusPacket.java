/*
 * Packet of type 6 that wraps a status object. The int given to the constructor goes to MrimPacket
 * as its second argument.
 */
package agent.mail.instantmessanger.mrim;

public class StatusPacket extends MrimPacket {
    private MrimContact2 status;

    public StatusPacket(int statusPayload, MrimContact2 status) {
        super(6, statusPayload);
        this.status = status;
    }

    public final MrimContact2 getStatus() {
        return status;
    }
}
