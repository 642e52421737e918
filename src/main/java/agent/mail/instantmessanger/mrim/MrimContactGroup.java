/*
 * Conference-type contact that uses a description as its id and serializes it after the base
 * fields. Creating one makes sure the account has a group with id -3; if findGroup finds none, a
 * new MrimRoom with the localized conference name is added to the raw contacts. Each instance then
 * points menuItem at that group.
 */
package agent.mail.instantmessanger.mrim;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ConferenceContact;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MrimContactGroup extends ConferenceContact {
    private String description;
    private int flags;
    public PendingState state = new PendingState();

    public MrimContactGroup(Account account, String name, int id, String description) {
        super(account, name, id);
        this.description = description;
        this.state.pendingText = name;
        this.state.reset();
        this.menuItem = account.findGroup(-3);
        if (this.menuItem == null) {
            this.menuItem = new MrimRoom(account, -3, 0,
            		AgentRuntime.appContext.getString(R.string.contact_list_group_name_conference));
            account.getRawContacts().add(this.menuItem);
        }
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public final String getTitle() {
        return nickname;
    }

    @Override
    public final String getId() {
        return description;
    }

    @Override
    public final void writeTo(DataOutputStream dos) throws IOException {
        super.writeTo(dos);
        // read takes an int id, a UTF name, then a UTF description, so what writeTo emits must
        // follow that order for a round trip.
        dos.writeUTF(description);
    }

    public static final MrimContactGroup read(MrimAccount account, DataInputStream dis) throws IOException {
        int id = dis.readInt();
        String name = dis.readUTF();
        String description = dis.readUTF();
        return new MrimContactGroup(account, name, id, description);
    }

    @Override
    public final int getFlags() {
        return 1;
    }
    
    public static int toFlags(boolean extendedRoomModel) {
        // For example, false gives 0x0080, and true adds 0x0010 and 0x0020 to give 0x00B0.
        int f = 0x0080;
        if (extendedRoomModel) {
            f |= 0x0010 | 0x0020;
        }
        return f;
    }

    public final void setHiddenFlag(int flags) {
        // Only bit 0x0010 is tested. For example, toFlags(true) sets typing and toFlags(false)
        // clears it.
        this.typing = (flags & 0x0010) != 0;
    }
}
