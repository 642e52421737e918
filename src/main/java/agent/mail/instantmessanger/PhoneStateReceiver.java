/*
 * Broadcast receiver that turns telephony and ringer changes into commands to IMService so it can
 * mute notification sounds. A phone state change sends whether a call is ringing or active; a
 * ringer mode change sends separate sound and vibration flags. Broadcasts that arrive before the
 * runtime is initialized are ignored, as are any other actions.
 */
package agent.mail.instantmessanger;

import agent.mail.AgentRuntime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver
{

    public PhoneStateReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        if(!AgentRuntime.isInitialized())
            return;
        String action = intent.getAction();
        boolean phoneState = action.equals("android.intent.action.PHONE_STATE");
        Intent intent1;
        if(phoneState)
        {
            boolean disableSounds;
            boolean inCall;
            // "phone" is the telephony service. Call state 1 is ringing and 2 is off-hook, so both
            // count as being in a call, and only idle (0) re-enables sounds.
            int incomingCallState = ((TelephonyManager)context.getSystemService("phone")).getCallState();
            if(incomingCallState == 2) {
                inCall = true;
            } else if(incomingCallState == 1) {
                inCall = true;
            } else {
                inCall = false;
            }
            intent1 = new Intent(context, IMService.class);
            intent1.setAction("agent.mail.instantmessanger.DISABLE_SOUNDS_ACTIVE_CALL");
            disableSounds = inCall;
            intent1.putExtra("disable_sounds_dueto_active_call", disableSounds);
            context.startService(intent1);
        } else
        if(action.equals("android.media.RINGER_MODE_CHANGED"))
        {
            intent1 = new Intent(context, IMService.class);
            intent1.setAction("agent.mail.instantmessanger.DISABLE_SOUNDS_RINGER_MODE");
            // Ringer mode 0 is silent and disables both sound and vibration; 1 is vibrate and
            // disables only sound; any other mode, such as normal, enables both.
            int ringerMode = ((AudioManager)context.getSystemService("audio")).getRingerMode();
            if(ringerMode == 0)
            {
                intent1.putExtra("disable_sounds", true);
                intent1.putExtra("disable_vibro", true);
            } else
            if(ringerMode == 1)
            {
                intent1.putExtra("disable_sounds", true);
                intent1.putExtra("disable_vibro", false);
            } else
            {
                intent1.putExtra("disable_sounds", false);
                intent1.putExtra("disable_vibro", false);
            }
            context.startService(intent1);
        }
    }
}
