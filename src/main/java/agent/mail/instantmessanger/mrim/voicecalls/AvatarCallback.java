/*
 * Receives the avatar bitmap once AvatarFetchTask has loaded it from cache or network.
 */
package agent.mail.instantmessanger.mrim.voicecalls;

import android.graphics.Bitmap;

public interface AvatarCallback {
	
	public void onAvatarLoaded(Bitmap bitmap);

}
