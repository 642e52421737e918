/*
 * Callback that receives the resource id of a sound once its playback counts as finished.
 */
package agent.mail.instantmessanger;

public interface SoundCallback
{
	void onSoundFinished(int i);
}
