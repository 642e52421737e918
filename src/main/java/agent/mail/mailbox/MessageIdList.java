package agent.mail.mailbox;

import java.util.Vector;

/**
 * The ids of the messages selected in the mail list.
 */
public class MessageIdList {

	private final Vector<String> ids = new Vector<String>();

	public final synchronized void addId(String id) {
		if (!ids.contains(id)) {
			ids.add(id);
		}
	}

	/** Adds the ids of the selected messages among those given. */
	public final synchronized void addIds(Vector messages) {
		for (Object item : messages) {
			if (item instanceof MailMessage && ((MailMessage) item).isSelected()) {
				addId(((MailMessage) item).getMessageUid());
			}
		}
	}

	public final synchronized void removeId(String id) {
		ids.remove(id);
	}

	public final synchronized Vector<String> getIds() {
		return new Vector<String>(ids);
	}

	public final synchronized void clear() {
		ids.clear();
	}

	public final synchronized int size() {
		return ids.size();
	}
}
