/*
 * A second worker loop takes requests from the save queue, newest big request first. For contacts
 * with flags 1 or 2 it downloads the avatar, and for flag 3 it asks the Jabber contact to fetch
 * it. It waits on its own monitor while the queue is empty and ends when running is false or the
 * wait is interrupted.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;
import agent.mail.instantmessanger.jabber.JabberContactEntry;
import agent.mail.util.BitmapMessage;

class AvatarSaveWorker implements Runnable {
	final AvatarLoader loader;

	AvatarSaveWorker(AvatarLoader avatarLoader) {
		loader = avatarLoader;
	}

	@Override
	public void run() {
		while (loader.running) {
			synchronized (this) {
				if (loader.saveQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException interruptedexception) {
						return;
					}
					continue;
				}
			}
			AvatarRequest avatarrequest = loader.takeNextRequest(loader.saveQueue);
			if (avatarrequest != null && avatarrequest.contact != null) {
				switch (avatarrequest.contact.getFlags()) {
				case 1:
				case 2:
					// A failed download with nothing cached is reported as a BitmapMessage with a
					// null bitmap.
					if (!loader.downloadAvatar(avatarrequest)
							&& avatarrequest.bitmap == null) {
						AgentRuntime.imService.onStatusFlash(new BitmapMessage(
								avatarrequest.contact, null, avatarrequest.big));
						continue;
					}
					avatarrequest.publish();
					continue;

				case 3:
					if (!((JabberContactEntry) avatarrequest.contact)
							.requestAvatar(loader.handler, avatarrequest.big)) {
						avatarrequest.contact.setLastCheck(avatarrequest.big,
								System.currentTimeMillis());
					}
					continue;

				default:
					continue;
				}
			}
		}
	}

}
