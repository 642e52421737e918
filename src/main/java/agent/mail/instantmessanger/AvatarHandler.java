/*
 * Handles messages on the handler's thread for the avatar loader. Code 1 passes a finished avatar
 * to the IM service as a status update, and code 2 writes raw image bytes to the regular
 * small-avatar cache file.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;
import agent.mail.util.BitmapMessage;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

class AvatarHandler extends Handler {
	final AvatarLoader avatarLoader;

	AvatarHandler(AvatarLoader avatarLoader) {
		this.avatarLoader = avatarLoader;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1: // '\001'
			BitmapMessage bitmapmessage1 = (BitmapMessage) message.obj;
			AgentRuntime.imService.onStatusUpdate(bitmapmessage1);
			break;

		case 2: // '\002'
			BitmapMessage bitmapmessage = (BitmapMessage) message.obj;
			try {
				// Passing 0 as the time makes writeAvatarFile stamp the file with the current
				// time.
				avatarLoader.writeAvatarFile(bitmapmessage.getSource(),
						bitmapmessage.data, false, false, 0L);
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
