/*
 * Contact-list group item that adds a participant count. writeTo serializes it as a leading type
 * byte 1 followed by rank, participant count, name and expanded state.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Mrim room implementation for ContactList
 */
public class MrimRoom extends ContactItem {

    private int participants;

    public MrimRoom(Account acc, int rank, int participants, String title) {
        super(title, acc, rank);
        this.participants = participants;
    }

    @Override
    public final void writeTo(DataOutputStream dos) throws IOException {
        // Type byte 1, distinct from the 0 and 2 bytes that MrimContact2.writeTo emits.
        dos.writeByte(1);
        dos.writeInt(rank);
        dos.writeInt(participants);
        dos.writeUTF(name);
        dos.writeBoolean(expanded);
    }
}
