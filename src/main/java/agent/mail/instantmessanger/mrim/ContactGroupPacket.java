/*
 * Packet of type 10 holding a group name, a snapshot of its members at creation, and a member list
 * the caller fills in later. Its helpers compare the two lists.
 */
package agent.mail.instantmessanger.mrim;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactGroupPacket extends MrimPacket {
	private String name;

	private ArrayList originalMembers;
	public ArrayList currentMembers = new ArrayList();
	public int revision = 0;

	public ContactGroupPacket(int id, String name, ArrayList originalMembers) {
		super(10, id);
		this.name = name;
		// The list is copied, so later changes to the caller's list leave the snapshot unchanged.
		this.originalMembers = new ArrayList(originalMembers);
	}

	public final String getName() {
		return name;
	}

	/**
	 * Returns each snapshot login that is absent from currentMembers, in snapshot order. Matching
	 * uses equals through contains, so each entry costs a linear scan.
	 */
	public final ArrayList getAddedMembers() {
		ArrayList added = new ArrayList();
		for (Iterator i = originalMembers.iterator(); i.hasNext();) {
			String login = (String) i.next();
			if (currentMembers.contains(login))
				continue;
			added.add(login);
		}
		return added;
	}

	/**
	 * Returns each current login that is absent from the snapshot, in current order.
	 */
	public final ArrayList getRemovedMembers() {
		ArrayList removed = new ArrayList();
		for (Iterator i = currentMembers.iterator(); i.hasNext();) {
			String login = (String) i.next();
			if (originalMembers.contains(login))
				continue;
			removed.add(login);
		}
		return removed;
	}
}
