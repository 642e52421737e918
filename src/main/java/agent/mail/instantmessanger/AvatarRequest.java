/*
 * One avatar request: a contact plus big and temp flags, with the bitmap filled in once loaded.
 * Requests compare equal by size, temp flag, contact type and id ignoring case, which is how the
 * queues find duplicates and cancellations.
 */
package agent.mail.instantmessanger;

import agent.mail.util.BitmapMessage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class AvatarRequest {
	final AvatarLoader owner;
	public Bitmap bitmap;
	public boolean big;
	public Contact contact;
	public boolean temp;
	/**
	 * Set only on the loader's sentinel. The match works one way and applies only when the
	 * wildcard is the argument.
	 */
	public boolean wildcard;

	public AvatarRequest(AvatarLoader avatarLoader, Contact contact, boolean big,
						 boolean temp) {
		owner = avatarLoader;
		this.contact = contact;
		this.big = big;
		this.temp = temp;
	}

	@Override
	public final boolean equals(Object obj)
	{
		boolean flag = false;
		if(!(obj instanceof AvatarRequest))
			return flag;
		AvatarRequest avatarrequest = (AvatarRequest)obj;
		// a wildcard request matches any request for a big avatar
		if(avatarrequest.wildcard)
			flag = big;
		else
			flag = big == avatarrequest.big && temp == avatarrequest.temp && contact.getType() == avatarrequest.contact.getType() && contact.getId().equalsIgnoreCase(avatarrequest.contact.getId());
		return flag;
	}

	public final void publish()
	{
		if(bitmap == null)
			return;
		Handler handler = owner.handler;
		int what = 1;
		int arg1 = 0;
		int arg2 = 0;
		BitmapMessage bitmapmessage = new BitmapMessage(contact, bitmap, big);
		Message message = handler.obtainMessage(what, arg1, arg2, bitmapmessage);
		message.sendToTarget();
	}

}
