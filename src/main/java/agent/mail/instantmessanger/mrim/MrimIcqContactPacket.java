/*
 * Holds one IcqAccount in a packet with the fixed code 7, exposed through a single getter and
 * never reassigned.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.instantmessanger.icq.IcqAccount;

public class MrimIcqContactPacket extends MrimPacket {
    private IcqAccount icqContact;

    public MrimIcqContactPacket(int act, IcqAccount icqContact) {
        super(7, act);
        this.icqContact = icqContact;
    }

    public final IcqAccount getIcqContact() { return icqContact; }
}
