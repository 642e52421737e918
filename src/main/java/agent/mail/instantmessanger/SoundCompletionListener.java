/*
 * MediaPlayer completion hook that reports the finished resource id to an optional callback and
 * then releases the player.
 */
package agent.mail.instantmessanger;

import android.media.MediaPlayer;

class SoundCompletionListener
	implements android.media.MediaPlayer.OnCompletionListener
{

	final SoundPlayer owner;
	final SoundCallback callback;
	final int resId;

	SoundCompletionListener(SoundPlayer soundplayer, SoundCallback soundcallback, int i)
	{
		owner = soundplayer;
		callback = soundcallback;
		resId = i;
	}

	public void onCompletion(MediaPlayer mediaplayer)
	{
		if (callback != null)
		{
			callback.onSoundFinished(resId);
		}

		// Release comes after the callback, so each one-off player is freed once its playback
		// ends.
		mediaplayer.release();
	}
}
