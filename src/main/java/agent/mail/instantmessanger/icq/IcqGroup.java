/*
 * Stores one contact-list group and saves it as rank, then name, then the expanded flag; whatever
 * reads groups back must use the same order.
 */
package agent.mail.instantmessanger.icq;

import agent.mail.instantmessanger.Account;
import agent.mail.instantmessanger.ContactItem;

import java.io.DataOutputStream;
import java.io.IOException;

public class IcqGroup extends ContactItem {

	public IcqGroup(String name, Account account, int type) {
        super (name, account, type);
	}

    @Override
    public final void writeTo(DataOutputStream dataoutputstream) throws IOException {
		dataoutputstream.writeInt(rank);
		dataoutputstream.writeUTF(name);
		dataoutputstream.writeBoolean(expanded);
	}
}
