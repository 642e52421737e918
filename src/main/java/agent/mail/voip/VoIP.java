/*
 * Wraps a native VoIP engine loaded through JNI and manages Android audio mode and ringing around
 * it. Create must run first, since it sets the context and AudioManager used by Start, Stop and
 * the ringing methods. Start and Stop then bracket a call, and Delete comes last. Start sets
 * mInCall, which gates OnRingingStart and HandleRingState. On compatible devices, ringing plays
 * the default ringtone and runs a RingTimerTask on a background Timer thread that reads and writes
 * mInCall, mRingtone and mRingPause.
 */
package agent.mail.voip;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.SurfaceView;

import java.util.Timer;

public class VoIP {
    private Timer mRingingTimer;
    private RingTimerTask mRingingTask;
    protected Context mContext;
    protected AudioManager mAudioManager;
    protected RingtoneManager mRingTManager;
    protected SurfaceView mLocalPreview;
    protected SurfaceView mRemoteView;
    protected boolean mInCall;
    protected boolean mCompatible;
    protected int mRingerMode;
    protected int mRingPause;
    protected Ringtone mRingtone;

    public native byte GetAudioVolume();

    public native boolean GetMicMuteState();

    public native boolean GetSpeakerState();

    public static native void Version(VersionInfo versionInfo);

    public native void JSonReceived(byte[] bArr);

    protected native boolean NativeCreate(Context context, VoIPListener voIPListener, boolean z);

    protected native void NativeDelete();

    public native void NativeRinging();

    protected native boolean NativeStart();

    protected native void NativeStop();

    public native void SetAudioVolume(byte b);

    public native void SetConfigFlags(int i);

    public native void SetConfigRelay(String str, boolean z, byte[] bArr);

    public native void SetConfigStun(String str);

    public native void SetMicMuteState(boolean z);

    public native void SetSpeakerState(boolean z);

    static {
        System.loadLibrary("VoIP_CPU");
        System.loadLibrary("VoIP_JNI");
    }

    public VoIP() {
        this.mRingingTimer = null;
        this.mRingingTask = null;
        this.mContext = null;
        this.mAudioManager = null;
        this.mRingTManager = null;
        this.mLocalPreview = null;
        this.mRemoteView = null;
        this.mInCall = false;
        // Computed once per instance from the device brand; false skips ringer mode capture and
        // ringtone playback.
        this.mCompatible = VoIPUtils.HasCompatibleAudioHW();
        // -1 means no ringer mode has been captured yet; Start records one on compatible devices.
        this.mRingerMode = -1;
        this.mRingPause = 0;
        this.mRingtone = null;
    }

    public static native boolean HasNeon();

    public boolean Create(Context context, VoIPListener cb) {
        this.mContext = context;
        this.mAudioManager = (AudioManager) this.mContext.getSystemService("audio");
        this.mRingTManager = new RingtoneManager(this.mContext);
        // Native creation receives the listener and the compatibility flag, and its result is
        // returned unchanged.
        return NativeCreate(this.mContext, cb, this.mCompatible);
    }

    public void Delete() {
        NativeDelete();
        this.mLocalPreview = null;
        this.mRemoteView = null;
        // Cancelling the timer stops any further RingTimerTask runs.
        if (this.mRingingTimer != null) {
            this.mRingingTimer.cancel();
        }
        this.mRingingTimer = null;
    }

    public boolean Start() {
        boolean z = false;
        // If the native start fails, no Java state changes and false is returned.
        if (!NativeStart()) {
            return z;
        }
        z = true;
        if (this.mCompatible) {
            // Mode 2 is MODE_IN_CALL. The saved ringer mode is what Stop checks against -1.
            this.mAudioManager.setMode(2);
            this.mRingerMode = this.mAudioManager.getRingerMode();
        }
        // mInCall becomes true even on incompatible devices, as long as the native start
        // succeeded.
        this.mInCall = z;
        return z;
    }

    public void Stop() {
        NativeStop();
        this.mAudioManager.setMode(0);
        // mInCall is cleared only on compatible devices where Start recorded a ringer mode.
        if (this.mCompatible && this.mRingerMode != -1) {
            this.mInCall = false;
        }
    }

    public void OnRingingStart() {
        if(this.mInCall==true)
        {
	        if(this.mCompatible)
	        {
	            // The null check keeps a single timer. It fires every 10 ms with no initial delay
	            // until OnRingingStop or Delete cancels it.
	            if(this.mRingingTimer==null)
	            {
	            	this.mRingingTimer = new Timer();
					this.mRingingTask 	= new RingTimerTask(this);			
					this.mRingingTimer.schedule(this.mRingingTask,0,10);
	            }
	            if(this.mRingtone==null)
	            {
	            	// Type 1 is TYPE_RINGTONE. The default ringtone is fetched once and may be
	            	// null.
	            	this.mRingtone = RingtoneManager.getRingtone(this.mContext,RingtoneManager.getDefaultUri(1));
					if(this.mRingtone!=null)
					{	
						// Stream 0 is STREAM_VOICE_CALL, so the ring plays on the call audio
						// stream.
						this.mRingtone.setStreamType(0);
						this.mRingtone.play();
					}
	            }
	        }
        	else this.HandleRingState();
        }
    }

    public void OnRingingStop() {
        if (this.mCompatible) {
            if (this.mRingingTimer != null) {
                this.mRingingTimer.cancel();
                this.mRingingTimer = null;
                this.mRingingTask = null;
            }
            // Stops playback only if a ringtone exists and is playing. It is cleared either way,
            // so the next ringing fetches a new one.
            if (!(this.mRingtone == null || !this.mRingtone.isPlaying())) {
                this.mRingtone.stop();
            }
            this.mRingtone = null;
        }
        this.HandleRingState();
    }

    public void HandleRingState() {
        // Mode 1 is MODE_RINGTONE; during a call it is switched back to MODE_IN_CALL.
        if (this.mInCall && this.mAudioManager.getMode() == 1) {
            this.mAudioManager.setMode(2);
            // Reads the native speaker state and sets it again, so it is reapplied after the mode
            // change.
            this.SetSpeakerState(this.GetSpeakerState());
        }
    }

    public SurfaceView GetVideoViewLocal() {
        return this.mLocalPreview;
    }

    public SurfaceView GetVideoViewRemote() {
        return this.mRemoteView;
    }
}
