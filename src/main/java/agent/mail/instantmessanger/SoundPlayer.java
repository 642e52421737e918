/*
 * Plays notification sounds. Sounds loaded by loadSounds play through a SoundPool, and any other
 * raw resource plays through a one-off MediaPlayer. Playback is skipped while the all-sounds
 * preference is off, a call is active, or the player is silenced. The preference is tracked
 * through a registered change listener, which release unregisters.
 */
package agent.mail.instantmessanger;

import agent.mail.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class SoundPlayer implements android.content.SharedPreferences.OnSharedPreferenceChangeListener
{

	private final Context context;
	private final SharedPreferences prefs;
	private MediaPlayer player = null;
	private boolean allSoundsOn;
	private boolean inCall;
	private boolean silenced;
	/**
	 * Maps raw resource ids to SoundPool sample ids; only ids present here are played through the
	 * pool.
	 */
	private HashMap soundIds;
	private SoundPool soundPool;

	public SoundPlayer(Context c)
	{
		context = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		allSoundsOn = prefs.getBoolean("preference_all_sounds_on", true);
		soundIds = new HashMap();
		// At most 3 streams play at once, on stream type 3 (the music stream), with the default
		// quality of 0.
		soundPool = new SoundPool(3, 3, 0);
	}

	/**
	 * Must run before playSound for these resources to use the pool. SoundPool.load is
	 * asynchronous, so a sample played before it finishes loading may not sound.
	 */
	public final void loadSounds()
	{
		soundIds.put(Integer.valueOf(R.raw.sound_disconnect), Integer.valueOf(soundPool.load(context, R.raw.sound_disconnect, 1)));
		soundIds.put(Integer.valueOf(R.raw.sound_incomingmsg), Integer.valueOf(soundPool.load(context, R.raw.sound_incomingmsg, 1)));
		soundIds.put(Integer.valueOf(R.raw.sound_outgoingmsg), Integer.valueOf(soundPool.load(context, R.raw.sound_outgoingmsg, 1)));
		soundIds.put(Integer.valueOf(R.raw.sound_ring), Integer.valueOf(soundPool.load(context, R.raw.sound_ring, 1)));
		soundIds.put(Integer.valueOf(R.raw.sound_useroffline), Integer.valueOf(soundPool.load(context, R.raw.sound_useroffline, 1)));
		soundIds.put(Integer.valueOf(R.raw.sound_useronline), Integer.valueOf(soundPool.load(context, R.raw.sound_useronline, 1)));
		soundIds.put(Integer.valueOf(R.raw.auth), Integer.valueOf(soundPool.load(context, R.raw.auth, 1)));
		soundIds.put(Integer.valueOf(R.raw.microblog), Integer.valueOf(soundPool.load(context, R.raw.microblog, 1)));
		soundIds.put(Integer.valueOf(R.raw.new_mail), Integer.valueOf(soundPool.load(context, R.raw.new_mail, 1)));
		soundIds.put(Integer.valueOf(R.raw.conference), Integer.valueOf(soundPool.load(context, R.raw.conference, 1)));
	}

	public final void playSound(int i)
	{
		playSoundWithCallback(i, null);
	}

	public final void playSoundWithCallback(int i, SoundCallback soundcallback)
	{
		try
		{
			if (allSoundsOn && !inCall && !silenced)
			{
				Integer integer = (Integer)soundIds.get(Integer.valueOf(i));

				// A resource that was not preloaded gets a MediaPlayer whose completion listener
				// fires the callback and releases the player; returning here skips the immediate
				// callback below.
				if (integer == null)
				{
					player = MediaPlayer.create(context, i);
					player.setAudioStreamType(3);
					player.setOnCompletionListener(new SoundCompletionListener(this, soundcallback, i));
					player.start();
					return;
				}
				else
				{
					// Pool playback runs at full volume on both sides, with priority 1, no loop
					// and normal rate. The callback below fires right away, not when the sound
					// ends.
					soundPool.play(integer.intValue(), 1.0F, 1.0F, 1, 0, 1.0F);
				}
			}
		}
		catch (Exception exception)
		{
			if (player != null)
			{
				player.release();
			}
		}

		// Reached when sound is muted, after pool playback, or after a failure, so in these cases
		// the caller still gets onSoundFinished.
		if (soundcallback != null)
		{
			soundcallback.onSoundFinished(i);
		}
	}

	public final void release()
	{
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		soundPool.release();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String s)
	{
		if ("preference_all_sounds_on".equals(s))
		{
			allSoundsOn = prefs.getBoolean("preference_all_sounds_on", false);
		}
	}

	public final void setInCall(boolean flag)
	{
		inCall = flag;
	}

	public final void setSilenced(boolean silencedParam)
	{
		silenced = silencedParam;
	}
}
