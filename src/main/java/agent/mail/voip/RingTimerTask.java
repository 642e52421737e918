/*
 * Periodic task that keeps the audio mode in-call and replays a silent ringtone during an active
 * call.
 */
package agent.mail.voip;

import java.util.TimerTask;

// Ringing timer
class RingTimerTask extends TimerTask
{
	final VoIP voip;
	
	RingTimerTask(VoIP voip)
	{
		this.voip = voip;		
	}
	
	@Override
	public void run()
	{
		if(this.voip.mInCall==true)
		{
            this.voip.HandleRingState();
        	// The counter only advances while the ringtone is silent. With 10 ms ticks, the old
        	// value first exceeds 200 on the 202nd silent tick, so the ringtone replays after
        	// roughly two seconds.
        	if((this.voip.mRingtone!=null)  && 
           	   (this.voip.mRingtone.isPlaying()==false) && 
           	   (this.voip.mRingPause++>200))
	        {
	           	this.voip.mRingPause = 0;
	           	this.voip.mRingtone.play();
	        }
		}
	}
}
